// Stand-in for ormlite-android-extras' com.j256.ormlite.android.support.extras.AndroidBaseDaoImpl
// (not available here): ORMLite 4.48's BaseDaoImpl with the constructors the app's DAOs call.
package com.j256.ormlite.android.support.extras;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Each constructor only passes its arguments on to BaseDaoImpl and adds nothing of its own.
 */
public abstract class AndroidBaseDaoImpl<T, ID> extends BaseDaoImpl<T, ID> {
    protected AndroidBaseDaoImpl(Class<T> dataClass) throws SQLException {
        super(dataClass);
    }

    protected AndroidBaseDaoImpl(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    protected AndroidBaseDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<T> tableConfig)
            throws SQLException {
        super(connectionSource, tableConfig);
    }
}
