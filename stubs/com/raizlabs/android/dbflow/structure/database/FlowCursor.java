// Working replacement of DBFlow's FlowCursor: a Cursor with reads by column name that give a default when
// the column is missing or NULL.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.CursorWrapper;

public class FlowCursor extends CursorWrapper {

    public FlowCursor(Cursor cursor) {
        super(cursor);
    }

    public String getStringOrDefault(String columnName) {
        int index = getColumnIndex(columnName);
        return index != -1 && !isNull(index) ? getString(index) : null;
    }

    public Long getLongOrDefault(String columnName, Long defValue) {
        int index = getColumnIndex(columnName);
        return index != -1 && !isNull(index) ? Long.valueOf(getLong(index)) : defValue;
    }

    public int getIntOrDefault(String columnName) {
        int index = getColumnIndex(columnName);
        return index != -1 && !isNull(index) ? getInt(index) : 0;
    }

    public boolean getBoolean(int index) {
        return getInt(index) == 1;
    }
}
