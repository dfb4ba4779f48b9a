/*
 * Requests plant care advice as an array of JsonObjectWrapperPlantCareAdvice, and allows a
 * CareAction to be sent as the request body.
 */
package com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks;

import com.dratevex.mobile.android.Model.CareAction;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers.JsonObjectWrapperPlantCareAdvice;

import org.springframework.http.HttpMethod;

public class HttpRequestPlantCareAdviceArrayTask
        extends HttpRequestTaskGeneric<JsonObjectWrapperPlantCareAdvice[], CareAction> {
    public HttpRequestPlantCareAdviceArrayTask(NotifyHandlerGeneric<JsonObjectWrapperPlantCareAdvice[]> caller, String api,
                                               HttpMethod httpMethod, CareAction postObject, boolean isAuthenticationRequired,
                                               String additionalGetParameters) {
        // The final flag is false here, matching the other tasks whose response is an array, while
        // the single-object tasks pass true.
        super(caller, api, httpMethod, postObject, isAuthenticationRequired, additionalGetParameters,
                JsonObjectWrapperPlantCareAdvice[].class, false);
    }
}
