package com.dratevex.mobile.android.Model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonRootName;

/**
 * An entry of a plant's care plan. No property of it is read yet, so all are ignored; the root
 * name must match for responses read with root unwrapping.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("plant_care_advice")
public class PlantCareAdvice {
}
