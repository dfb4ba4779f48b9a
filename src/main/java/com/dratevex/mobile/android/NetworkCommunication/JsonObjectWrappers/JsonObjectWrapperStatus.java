/*
 * Keeps the reply's status as raw text without parsing it, so callers compare strings rather than
 * booleans; unlike the other wrappers, it declares no root name.
 */
package com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * {"status":"true"|"false"|"timeout"}, read without a root. Unknown properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonObjectWrapperStatus extends JsonObjectWrapper {
    protected String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
