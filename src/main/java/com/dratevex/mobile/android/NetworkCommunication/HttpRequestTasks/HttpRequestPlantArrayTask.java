/*
 * Fetches plants as an array of JsonObjectWrapperPlant from a caller-chosen path and method;
 * postObject is typed Void and can only be null.
 */
package com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks;

import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers.JsonObjectWrapperPlant;

import org.springframework.http.HttpMethod;

public class HttpRequestPlantArrayTask extends HttpRequestTaskGeneric<JsonObjectWrapperPlant[], Void> {
    public HttpRequestPlantArrayTask(NotifyHandlerGeneric<JsonObjectWrapperPlant[]> caller, String api,
                                     HttpMethod httpMethod, Void postObject,
                                     boolean isAuthenticationRequired, String additionalGetParameters) {
        // The array class and a false final flag are fixed, like the other array tasks.
        super(caller, api, httpMethod, postObject, isAuthenticationRequired, additionalGetParameters,
                JsonObjectWrapperPlant[].class, false);
    }
}
