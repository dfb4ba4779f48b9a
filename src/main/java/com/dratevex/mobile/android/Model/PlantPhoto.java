/*
 * Photo record for a plant, extending Image, stored in the plant_photos table and exchanged as
 * JSON under the root plant_photo, with unknown properties ignored.
 */
package com.dratevex.mobile.android.Model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonRootName;

/**
 * A photo taken for a plant.
 */
@DatabaseTable(tableName = "plant_photos")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("plant_photo")
public class PlantPhoto extends Image {

    private static final long serialVersionUID = 1273597040147249358L;

    /**
     * Not annotated as a column, so ORMLite does not store it; in the table, the link is the
     * foreign plant field below, which holds the plant's id.
     */
    protected int plantId;

    @DatabaseField(foreign = true)
    protected Plant plant;

    public Plant getPlant() {
        return plant;
    }

    public void setPlant(Plant plant) {
        this.plant = plant;
    }

    public int getPlantId() {
        return plantId;
    }

    public void setPlantId(int plantId) {
        this.plantId = plantId;
    }

}
