/*
 * Wraps one Plant as a Jackson bean property under the root name "plant", and tells Jackson to
 * skip unknown JSON properties while binding.
 */
package com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers;

import com.dratevex.mobile.android.Model.Plant;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonRootName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("plant")
public class JsonObjectWrapperPlant extends JsonObjectWrapper {
    protected Plant plant;

    public Plant getPlant() {
        return plant;
    }

    public void setPlant(Plant plant) {
        this.plant = plant;
    }
}
