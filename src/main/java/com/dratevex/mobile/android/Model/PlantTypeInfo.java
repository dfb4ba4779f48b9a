/*
 * Holds a flat, locally stored copy of a PlantType's names, live-since date and icon URL, kept in
 * its own table through a custom DAO. The copy shares its id with the plant type, so getPlantType
 * can look the full object up again through DatabaseManager. Values are copied only when
 * setPlantType runs, so later changes to the plant type show up only after it is called again.
 */
package com.dratevex.mobile.android.Model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dratevex.mobile.android.DatabaseCommunication.PlantTypeInfoDao;
import com.dratevex.mobile.android.Managers.DatabaseManager;

import java.sql.SQLException;
import java.util.Date;

@DatabaseTable(tableName = "plant_type_infos", daoClass = PlantTypeInfoDao.class)

public class PlantTypeInfo
{
	@DatabaseField(id=true)
	protected int id;
	
	@DatabaseField
	protected Date liveSince;

	@DatabaseField
	protected String plantTypeIconUrl;
	
	@DatabaseField
	protected String commonName;
	
	@DatabaseField
	protected String otherCommonNames;
	
	@DatabaseField
	protected String scientificName;
	
	@DatabaseField
	protected String otherScientificNames;
	
	/**
	 * OrmLite needs this no-argument constructor to build instances when it loads rows.
	 */
	PlantTypeInfo()
	{
		// For OrmLite
	}
	
	public PlantTypeInfo(PlantType plantType)
	{
		setPlantType(plantType);
	}
	
	public void setPlantType(PlantType plantType)
	{
		// Reusing the plant type's id as primary key ties each info row to exactly one plant type
		// id.
		this.id = plantType.getId();
		
		this.liveSince = plantType.getLiveSince();
		this.commonName = plantType.getCommonName();
		this.otherCommonNames = plantType.getOtherCommonNames();
		this.scientificName = plantType.getScientificName();
		this.otherScientificNames = plantType.getOtherScientificNames();
		
		PlantTypeIcon icon = plantType.getPlantTypeIcon();
		if (icon != null) {
			
			String iconUrl = icon.getIconUrl();
			
			// An OrmLite foreign object may hold only its id until refreshed, so the icon is
			// reloaded and the URL read again. If the refresh fails, the stack trace is printed
			// and the URL stays null.
			if (iconUrl == null) {
				
				try {
					
					DatabaseManager.getDatabaseHelper().getPlantTypeIconDao().refresh(icon);
					iconUrl = icon.getIconUrl();
				}
				catch (SQLException e) {
					
					e.printStackTrace();
				}
			}
			
			this.plantTypeIconUrl = iconUrl;
		}
	}
	
	public PlantType getPlantType()
	{
		return DatabaseManager.getPlantType(this.id);
	}
	
	public int getId()
	{
		return id;
	}
	
	public Date getLiveSince()
	{
		return liveSince;
	}
	
	public String getPlantTypeIconUrl()
	{
		return plantTypeIconUrl;
	}
	
	public String getCommonName()
	{
		return commonName;
	}
	
	public String getOtherCommonNames()
	{
		return otherCommonNames;
	}
	
	public String getScientificName()
	{
		return scientificName;
	}
	
	public String getOtherScientificNames()
	{
		return otherScientificNames;
	}
}
