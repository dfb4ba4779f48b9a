/*
 * Stores a photo image record linked to one PlantType by a foreign key through OrmLite, and maps
 * it with Jackson under the root name plant_type_photo. Unknown JSON properties are ignored.
 */
package com.dratevex.mobile.android.Model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonRootName;

@DatabaseTable(tableName = "plant_type_photos")
@JsonRootName("plant_type_photo")
@JsonIgnoreProperties(ignoreUnknown=true)

public class PlantTypePhoto extends Image
{
	private static final long serialVersionUID = 7486652410330013469L;

	/**
	 * Stored as a column holding the plant type's id, and left out of JSON in both directions.
	 */
	@DatabaseField( foreign = true)
	@JsonIgnore
	protected PlantType plantType;
	
	@JsonIgnore
	protected int plantTypeId;
	
	public void setPlantType(PlantType plantType)
	{
		this.plantType = plantType;
	}
	
	public PlantType getPlantType()
	{
		return this.plantType;
	}
}
