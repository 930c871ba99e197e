package e.b;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in (replacement) for the obfuscated ORM's database handle, which is not served.
 * A small working store over android.database.sqlite. Each class is kept in the table named by its
 * e.b.c.d.b_2 annotation, with one column per field carrying e.b.c.d.a_2 (String -> TEXT,
 * int -> INTEGER, the isId column the primary key); the table is created when first used.
 * Members: d0 = delete by id, L = save (insert or replace), v = select rows of a class.
 */
public class a_2 {
    private SQLiteDatabase db;
    private Set<Class<?>> createdTables = new HashSet<Class<?>>();

    a_2(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Stands for the ORM's database settings builder: i = file name, h = folder, j = version.
     */
    public static class a_3 {
        String name;
        File folder;
        int version;

        public a_3 i(String name) {
            this.name = name;
            return this;
        }

        public a_3 h(File folder) {
            this.folder = folder;
            return this;
        }

        public a_3 j(int version) {
            this.version = version;
            return this;
        }
    }

    /**
     * Stands for delete by id: removes the row of type whose key column equals id.
     */
    public void d0(Class<?> type, Object id) {
        createTable(type);
        String key = null;
        for (Field field : columns(type)) {
            e.b.c.d.a_2 column = column(field);
            if (column.isId()) {
                key = column.name();
            }
        }
        db.execSQL("DELETE FROM " + tableName(type) + " WHERE " + key + " = ?", new Object[]{id});
    }

    /**
     * Stands for save: inserts the entity, or replaces the row with the same key.
     */
    public void L(Object entity) {
        Class<?> type = entity.getClass();
        createTable(type);
        List<Field> fields = columns(type);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                names.append(", ");
                marks.append(", ");
            }
            names.append(column(fields.get(i)).name());
            marks.append("?");
            try {
                values[i] = fields.get(i).get(entity);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        db.execSQL("INSERT OR REPLACE INTO " + tableName(type) + " (" + names + ") VALUES (" + marks + ")", values);
    }

    /**
     * Stands for the selector of a class's rows.
     */
    public <T> Selector<T> v(Class<T> type) {
        createTable(type);
        return new Selector<T>(type);
    }

    /**
     * Stands for the ORM's selector: c adds a condition, a runs the query.
     */
    public class Selector<T> {
        private Class<T> type;
        private String where = "";
        private String[] args = new String[0];

        Selector(Class<T> type) {
            this.type = type;
        }

        /**
         * Keeps the rows whose column compares by op (e.g. "in") with the values.
         */
        public Selector<T> c(String column, String op, Object[] values) {
            StringBuilder marks = new StringBuilder();
            args = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    marks.append(", ");
                }
                marks.append("?");
                args[i] = String.valueOf(values[i]);
            }
            where = " WHERE " + column + " " + op + " (" + marks + ")";
            return this;
        }

        /**
         * Returns the selected rows as objects of the class, filled by reflection.
         */
        public ArrayList<T> a() {
            ArrayList<T> rows = new ArrayList<T>();
            List<Field> fields = columns(type);
            Cursor cursor = db.rawQuery("SELECT * FROM " + tableName(type) + where, args);
            try {
                while (cursor.moveToNext()) {
                    T row = type.getDeclaredConstructor().newInstance();
                    for (Field field : fields) {
                        int index = cursor.getColumnIndexOrThrow(column(field).name());
                        if (field.getType() == int.class) {
                            field.setInt(row, cursor.getInt(index));
                        } else {
                            field.set(row, cursor.getString(index));
                        }
                    }
                    rows.add(row);
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            } finally {
                cursor.close();
            }
            return rows;
        }
    }

    private void createTable(Class<?> type) {
        if (createdTables.contains(type)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(type) + " (");
        List<Field> fields = columns(type);
        for (int i = 0; i < fields.size(); i++) {
            e.b.c.d.a_2 column = column(fields.get(i));
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(column.name()).append(fields.get(i).getType() == int.class ? " INTEGER" : " TEXT");
            if (column.isId()) {
                sql.append(" PRIMARY KEY");
            }
        }
        db.execSQL(sql.append(")").toString());
        createdTables.add(type);
    }

    private static String tableName(Class<?> type) {
        return type.getAnnotation(e.b.c.d.b_2.class).name();
    }

    private static e.b.c.d.a_2 column(Field field) {
        return field.getAnnotation(e.b.c.d.a_2.class);
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : type.getDeclaredFields()) {
            if (column(field) != null) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
