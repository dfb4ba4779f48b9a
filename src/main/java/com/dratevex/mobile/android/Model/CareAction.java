/*
 * A bean with a single action type string for one plant, exchanged with the server through Jackson
 * via its getter and setter.
 */
package com.dratevex.mobile.android.Model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonRootName;

/**
 * A care action done or skipped for a plant, sent as {"care_action":{"action_type":...}}. The
 * root name must match for responses read with root unwrapping.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("care_action")
public class CareAction {
    /**
     * Free text that is not checked here; the tests send values such as calibration.watered.
     */
    protected String actionType;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }
}
