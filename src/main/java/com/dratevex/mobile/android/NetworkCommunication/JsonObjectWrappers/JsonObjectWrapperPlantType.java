/*
 * Holds one PlantType in its plantType property, with plant_type as the root name used when a
 * mapper wraps or unwraps roots; plantType stays null when the property is absent.
 */
package com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers;

import com.dratevex.mobile.android.Model.PlantType;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonRootName;

/**
 * Unknown properties are skipped when reading, so extra fields do not fail deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("plant_type")
public class JsonObjectWrapperPlantType extends JsonObjectWrapper {
    protected PlantType plantType;

    public PlantType getPlantType() {
        return plantType;
    }

    public void setPlantType(PlantType plantType) {
        this.plantType = plantType;
    }
}
