/*
 * Sends a JsonObjectWrapperCareAction as the request body to a caller-chosen API path and method,
 * and reads the response as a single CareAction for a handler typed on CareAction.
 */
package com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks;

import com.dratevex.mobile.android.Model.CareAction;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers.JsonObjectWrapperCareAction;

import org.springframework.http.HttpMethod;

public class HttpRequestCareActionTask extends HttpRequestTaskGeneric<CareAction, JsonObjectWrapperCareAction> {

    public HttpRequestCareActionTask(NotifyHandlerGeneric<CareAction> caller, String api, HttpMethod httpMethod,
                                     JsonObjectWrapperCareAction postObjectWrapper,
                                     boolean isAuthenticationRequired, String additionalGetParameters) {
        // All request settings are passed through unchanged; only the response class CareAction
        // and a final true flag are fixed here.
        super(caller, api, httpMethod, postObjectWrapper, isAuthenticationRequired, additionalGetParameters,
                CareAction.class, true);
    }
}
