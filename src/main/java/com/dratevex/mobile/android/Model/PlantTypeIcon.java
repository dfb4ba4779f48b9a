/*
 * Stores an image record for plant type icons through OrmLite and maps it with Jackson under the
 * root name plant_type_icon, ignoring unknown JSON properties. It reaches its plant types through
 * a foreign collection and can rewrite its data URL to an iphone.png variant.
 */
package com.dratevex.mobile.android.Model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonRootName;

@DatabaseTable(tableName = "plant_type_icons")
@JsonRootName("plant_type_icon")
@JsonIgnoreProperties(ignoreUnknown=true)

public class PlantTypeIcon extends Image
{
	private static final long serialVersionUID = -347570187732425914L;
	
	@ForeignCollectionField
	@JsonIgnore
	public ForeignCollection<PlantType> plantTypes;
	
	public String getIconUrl()
	{
		String dataUrl = getDataUrl();
		
		// Only a URL ending in original.png is rewritten, so .../x/original.png becomes
		// .../x/iphone.png, while null or any other ending comes back unchanged.
		if (dataUrl != null && dataUrl.endsWith("original.png")) {
			
			dataUrl = dataUrl.replace("original.png", "iphone.png"); 
		}
		
		return dataUrl;
	}
}
