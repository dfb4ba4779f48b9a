/*
 * Fetches one PlantType from a caller-chosen path and method; postObject is typed Void and can
 * only be null, and the final flag passed is true.
 */
package com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks;

import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.PlantType;

import org.springframework.http.HttpMethod;

public class HttpRequestPlantTypeTask extends HttpRequestTaskGeneric<PlantType, Void> {
    public HttpRequestPlantTypeTask(NotifyHandlerGeneric<PlantType> caller, String api, HttpMethod httpMethod,
                                    Void postObject, boolean isAuthenticationRequired, String additionalGetParameters) {
        super(caller, api, httpMethod, postObject, isAuthenticationRequired, additionalGetParameters,
                PlantType.class, true);
    }
}
