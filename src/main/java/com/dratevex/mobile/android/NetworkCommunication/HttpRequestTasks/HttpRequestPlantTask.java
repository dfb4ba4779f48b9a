/*
 * Sends a Plant as the request body to a caller-chosen path and method, and reads the response
 * back as a Plant for a handler typed on Plant.
 */
package com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks;

import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.Plant;

import org.springframework.http.HttpMethod;

public class HttpRequestPlantTask extends HttpRequestTaskGeneric<Plant, Plant> {
    public HttpRequestPlantTask(NotifyHandlerGeneric<Plant> caller, String api, HttpMethod httpMethod,
                                Plant postObject, boolean isAuthenticationRequired, String additionalGetParameters) {
        super(caller, api, httpMethod, postObject, isAuthenticationRequired, additionalGetParameters,
                Plant.class, true);
    }
}
