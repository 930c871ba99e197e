package e.b.c.d;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in (replacement) for the obfuscated ORM's column annotation, which is not served.
 * Marks a field stored in a column: name is the column name, isId marks the key column.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface a_2 {
    String name();

    boolean isId() default false;
}
