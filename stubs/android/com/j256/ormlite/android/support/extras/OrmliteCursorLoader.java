// Stand-in for ormlite-android-extras' com.j256.ormlite.android.support.extras.OrmliteCursorLoader
// (not available here): a support AsyncTaskLoader<Cursor> that runs a PreparedQuery on the DAO's
// connection and delivers the raw Android cursor (with "_id" answered by the "id" column).
package com.j256.ormlite.android.support.extras;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.j256.ormlite.android.AndroidCompiledStatement;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.StatementBuilder.StatementType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;

/**
 * Runs the query on a read-only connection off the main thread, answers "_id" with the "id"
 * column, and keeps the latest cursor, closing any replaced, canceled or reset one; a failing
 * query prints its stack trace and gives a null cursor.
 */
public class OrmliteCursorLoader<T> extends AsyncTaskLoader<Cursor> {
    private final Dao<T, ?> dao;
    private final PreparedQuery<T> query;
    private Cursor cursor;

    public OrmliteCursorLoader(Context context, Dao<T, ?> dao, PreparedQuery<T> query) {
        super(context);
        this.dao = dao;
        this.query = query;
    }

    public PreparedQuery<T> getQuery() {
        return query;
    }

    @Override
    public Cursor loadInBackground() {
        ConnectionSource connectionSource = dao.getConnectionSource();
        try {
            DatabaseConnection connection = connectionSource.getReadOnlyConnection();
            try {
                Cursor result = ((AndroidCompiledStatement) query.compile(connection, StatementType.SELECT)).getCursor();
                // Fill the cursor window here, off the main thread.
                result.getCount();
                return new IdCursorWrapper(result);
            } finally {
                connectionSource.releaseConnection(connection);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void deliverResult(Cursor result) {
        if (isReset()) {
            if (result != null) {
                result.close();
            }
            return;
        }
        Cursor old = cursor;
        cursor = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
        if (old != null && old != result && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor result) {
        if (result != null && !result.isClosed()) {
            result.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
