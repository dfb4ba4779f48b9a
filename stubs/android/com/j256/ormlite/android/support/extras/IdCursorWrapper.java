// Part of the stand-in for ormlite-android-extras (not available here): a CursorAdapter needs an
// "_id" column; when the query's rows have none, "_id" is answered with the "id" column.
package com.j256.ormlite.android.support.extras;

import android.database.Cursor;
import android.database.CursorWrapper;

class IdCursorWrapper extends CursorWrapper {
    private static final String ADAPTER_ID = "_id";
    private static final String ID = "id";

    IdCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    @Override
    public int getColumnIndex(String columnName) {
        int index = super.getColumnIndex(columnName);
        return (index < 0 && ADAPTER_ID.equals(columnName)) ? super.getColumnIndex(ID) : index;
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) {
        int index = getColumnIndex(columnName);
        return (index < 0) ? super.getColumnIndexOrThrow(columnName) : index;
    }
}
