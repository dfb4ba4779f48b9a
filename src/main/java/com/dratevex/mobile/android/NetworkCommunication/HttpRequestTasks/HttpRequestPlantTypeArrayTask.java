/*
 * Fetches plant types as an array of JsonObjectWrapperPlantType; postObject is typed Void, so it
 * can only be null and supplies no body object.
 */
package com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks;

import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers.JsonObjectWrapperPlantType;

import org.springframework.http.HttpMethod;

public class HttpRequestPlantTypeArrayTask extends HttpRequestTaskGeneric<JsonObjectWrapperPlantType[], Void> {
    public HttpRequestPlantTypeArrayTask(NotifyHandlerGeneric<JsonObjectWrapperPlantType[]> caller,
                                         String api, HttpMethod httpMethod, Void postObject,
                                         boolean isAuthenticationRequired, String additionalGetParameters) {
        // The array class and a false final flag are fixed, as in the other array requests.
        super(caller, api, httpMethod, postObject, isAuthenticationRequired, additionalGetParameters,
                JsonObjectWrapperPlantType[].class, false);
    }
}
