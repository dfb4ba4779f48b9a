/*
 * Runs a request whose body and response types are both Void. As a result, postObject can only be
 * null and no response object is decoded for the handler.
 */
package com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks;

import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;

import org.springframework.http.HttpMethod;

public class HttpRequestEmptyTask extends HttpRequestTaskGeneric<Void, Void> {
    public HttpRequestEmptyTask(NotifyHandlerGeneric<Void> notifyHandler, String page,
                                HttpMethod httpMethod, Void postObject,
                                boolean isAuthenticationRequired, String additionalGetParameters) {
        super(notifyHandler, page, httpMethod, postObject, isAuthenticationRequired, additionalGetParameters,
                Void.class, true);
    }
}
