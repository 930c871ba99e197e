package e.b;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Stand-in (replacement) for the obfuscated ORM's entry point, which is not served.
 * b(builder) opens (creating if missing) the SQLite file builder.i in folder builder.h, sets its
 * version builder.j and returns the database handle.
 */
public class e_2 {
    public static a_2 b(a_2.a_3 builder) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(builder.folder, builder.name), null);
        db.setVersion(builder.version);
        return new a_2(db);
    }
}
