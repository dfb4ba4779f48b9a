/*
 * Maps a JSON object under the root "gcm_device" that carries a single registration id, ignoring
 * any other properties; it has no ORMLite annotations, so it is never stored in the database.
 */
package com.dratevex.mobile.android.Model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonRootName;

@JsonIgnoreProperties (ignoreUnknown=true)
@JsonRootName("gcm_device")
public class GcmDevice {
    protected String registrationId;

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

}
