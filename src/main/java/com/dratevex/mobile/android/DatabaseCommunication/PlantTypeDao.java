/*
 * ORMLite data-access object for PlantType rows keyed by Integer IDs. It adds no methods of its
 * own: each constructor only forwards to AndroidBaseDaoImpl, which supplies the query, create,
 * update and delete operations.
 */
package com.dratevex.mobile.android.DatabaseCommunication;

import com.j256.ormlite.android.support.extras.AndroidBaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.dratevex.mobile.android.Model.PlantType;

import java.sql.SQLException;

public class PlantTypeDao extends AndroidBaseDaoImpl<PlantType, Integer>
{
	public PlantTypeDao(ConnectionSource connectionSource) throws SQLException
	{
		super(connectionSource, PlantType.class);
	}
	
	/**
	 * This form takes no ConnectionSource, so ORMLite needs one set, and the DAO initialized,
	 * before any query runs.
	 */
	public PlantTypeDao(Class<PlantType> dataClass) throws SQLException
	{
		super(dataClass);
	}
	
	public PlantTypeDao(ConnectionSource connectionSource,
            			Class<PlantType> dataClass) throws SQLException
	{
		super(connectionSource, dataClass);
	}
	
	public PlantTypeDao(ConnectionSource connectionSource,
            			DatabaseTableConfig<PlantType> tableConfig) throws SQLException
	{
		super(connectionSource, tableConfig);
	}
}
