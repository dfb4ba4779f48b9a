/*
 * Wraps one PlantCareAdvice as a Jackson bean property, naming the root element
 * "plant_care_advice" when the mapper uses root wrapping.
 */
package com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers;

import com.dratevex.mobile.android.Model.PlantCareAdvice;

import org.codehaus.jackson.map.annotate.JsonRootName;

@JsonRootName("plant_care_advice")
public class JsonObjectWrapperPlantCareAdvice extends JsonObjectWrapper {
    protected PlantCareAdvice plantCareAdvice;

    public PlantCareAdvice getPlantCareAdvice() {
        return plantCareAdvice;
    }

    public void setPlantCareAdvice(PlantCareAdvice plantCareAdvice) {
        this.plantCareAdvice = plantCareAdvice;
    }
}
