/*
 * Holds one Device in its device property, with device as the root name for a mapper that wraps or
 * unwraps roots; the device is null when the property is absent.
 */
package com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers;

import com.dratevex.mobile.android.Model.Device;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonRootName;

/**
 * Unknown properties are skipped when reading, so extra fields do not fail deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("device")
public class JsonObjectWrapperDevice extends JsonObjectWrapper {
    protected Device device;

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
