/*
 * Fetches devices as an array of JsonObjectWrapperDevice from a caller-chosen path and method;
 * postObject is typed Void, so it can only be null.
 */
package com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks;

import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers.JsonObjectWrapperDevice;

import org.springframework.http.HttpMethod;

public class HttpRequestDeviceArrayTask extends HttpRequestTaskGeneric<JsonObjectWrapperDevice[], Void> {
    public HttpRequestDeviceArrayTask(NotifyHandlerGeneric<JsonObjectWrapperDevice[]> caller, String api,
                                      HttpMethod httpMethod, Void postObject,
                                      boolean isAuthenticationRequired, String additionalGetParameters) {
        // The array class and a false final flag are fixed here, as in the other array requests.
        super(caller, api, httpMethod, postObject, isAuthenticationRequired, additionalGetParameters,
                JsonObjectWrapperDevice[].class, false);
    }
}
