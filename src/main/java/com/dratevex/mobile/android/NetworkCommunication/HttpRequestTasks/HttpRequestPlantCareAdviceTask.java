/*
 * Fetches a single PlantCareAdvice from a caller-chosen path and method; postObject is typed Void,
 * so it can only be null.
 */
package com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks;

import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.PlantCareAdvice;

import org.springframework.http.HttpMethod;

public class HttpRequestPlantCareAdviceTask extends HttpRequestTaskGeneric<PlantCareAdvice, Void> {
    public HttpRequestPlantCareAdviceTask(NotifyHandlerGeneric<PlantCareAdvice> caller, String api, HttpMethod httpMethod,
                                          Void postObject, boolean isAuthenticationRequired,
                                          String additionalGetParameters) {
        // The final flag is true, as in the other single-object tasks that use this constructor.
        super(caller, api, httpMethod, postObject, isAuthenticationRequired, additionalGetParameters,
                PlantCareAdvice.class, true);
    }
}
