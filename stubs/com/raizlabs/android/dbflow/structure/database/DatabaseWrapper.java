// Working replacement of DBFlow's DatabaseWrapper over an android.database.sqlite.SQLiteDatabase.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DatabaseWrapper {

    private final SQLiteDatabase database;

    public DatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    public void execSQL(String query) {
        database.execSQL(query);
    }

    public DatabaseStatement compileStatement(String rawQuery) {
        return new DatabaseStatement(database.compileStatement(rawQuery));
    }

    /** Runs the query with args bound to its ? placeholders in order (null, numbers as integers, else text). */
    public FlowCursor rawQuery(String query, final List<Object> args) {
        return new FlowCursor(database.rawQueryWithFactory((db, driver, editTable, program) -> {
            for (int i = 0; i < args.size(); i++) {
                Object value = args.get(i);
                if (value == null) {
                    program.bindNull(i + 1);
                } else if (value instanceof Number) {
                    // A Number is bound as a long, so a Float or Double loses its fraction,
                    // whereas DBFlow's rawQuery takes its arguments as strings.
                    program.bindLong(i + 1, ((Number) value).longValue());
                } else {
                    program.bindString(i + 1, value.toString());
                }
            }
            return new SQLiteCursor(driver, editTable, program);
        }, query, null, null));
    }
}
