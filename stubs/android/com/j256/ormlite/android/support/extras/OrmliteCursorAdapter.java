// Stand-in for ormlite-android-extras' com.j256.ormlite.android.support.extras.OrmliteCursorAdapter
// (not available here): a support CursorAdapter that maps each row to an object with the
// PreparedQuery and hands it to bindView(View, Context, T).
package com.j256.ormlite.android.support.extras;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;

public abstract class OrmliteCursorAdapter<T> extends CursorAdapter {
    private PreparedQuery<T> query;

    public OrmliteCursorAdapter(Context context, Cursor c, PreparedQuery<T> query) {
        super(context, c, false);
        this.query = query;
    }

    public void setQuery(PreparedQuery<T> query) {
        this.query = query;
    }

    @Override
    public final void bindView(View itemView, Context context, Cursor cursor) {
        try {
            bindView(itemView, context, query.mapRow(new AndroidDatabaseResults(cursor, null)));
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public abstract void bindView(View itemView, Context context, T item);
}
