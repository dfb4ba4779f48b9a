/*
 * Wraps one CareAction as a Jackson bean property, naming the root element "care_action" when the
 * mapper uses root wrapping.
 */
package com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers;

import com.dratevex.mobile.android.Model.CareAction;

import org.codehaus.jackson.map.annotate.JsonRootName;

@JsonRootName("care_action")
public class JsonObjectWrapperCareAction extends JsonObjectWrapper {
    protected CareAction careAction;

    public CareAction getCareAction() {
        return careAction;
    }

    public void setCareAction(CareAction careAction) {
        this.careAction = careAction;
    }
}
