/*
 * ORMLite data-access object for PlantTypeInfo rows with Integer keys. All behaviour comes from
 * AndroidBaseDaoImpl; the constructors only pick how the table and connection are supplied.
 */
package com.dratevex.mobile.android.DatabaseCommunication;

import com.j256.ormlite.android.support.extras.AndroidBaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.dratevex.mobile.android.Model.PlantTypeInfo;

import java.sql.SQLException;

public class PlantTypeInfoDao extends AndroidBaseDaoImpl<PlantTypeInfo, Integer>
{
	public PlantTypeInfoDao(ConnectionSource connectionSource) throws SQLException
	{
		super(connectionSource, PlantTypeInfo.class);
	}
	
	/**
	 * Without a ConnectionSource, one must be set and the DAO initialized before it is used.
	 */
	public PlantTypeInfoDao(Class<PlantTypeInfo> dataClass) throws SQLException
	{
		super(dataClass);
	}
	
	public PlantTypeInfoDao(ConnectionSource connectionSource,
            				Class<PlantTypeInfo> dataClass) throws SQLException
	{
		super(connectionSource, dataClass);
	}
	
	/**
	 * Describes the table from the given DatabaseTableConfig instead of from annotations on
	 * PlantTypeInfo.
	 */
	public PlantTypeInfoDao(ConnectionSource connectionSource,
            				DatabaseTableConfig<PlantTypeInfo> tableConfig) throws SQLException
	{
		super(connectionSource, tableConfig);
	}
}
