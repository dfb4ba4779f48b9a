/*
 * Sends a GcmDevice as the request body to a caller-chosen API path and method. The response type
 * is Void, so no response object is decoded for the handler.
 */
package com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks;

import com.dratevex.mobile.android.Model.GcmDevice;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;

import org.springframework.http.HttpMethod;

public class HttpRequestGcmDeviceTask extends HttpRequestTaskGeneric<Void, GcmDevice> {
    public HttpRequestGcmDeviceTask(NotifyHandlerGeneric<Void> caller,
                                    String api, HttpMethod httpMethod, GcmDevice postObject,
                                    boolean isAuthenticationRequired, String additionalGetParameters) {
        super(caller, api, httpMethod, postObject, isAuthenticationRequired, additionalGetParameters,
                Void.class, true);
    }
}
