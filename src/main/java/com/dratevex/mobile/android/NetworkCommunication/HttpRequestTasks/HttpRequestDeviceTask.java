package com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks;

import com.dratevex.mobile.android.Model.Device;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;

import org.springframework.http.HttpMethod;

/**
 * Requests a single Device without a body.
 */
public class HttpRequestDeviceTask extends HttpRequestTaskGeneric<Device, Void> {

    /**
     * HTTP request task for devices
     * @param caller the handler to be notified
     * @param api the API page to communicate with
     * @param httpMethod the HTTP method
     * @param postObject null object
     * @param isAuthenticationRequired authentication needed (true) or not (false)
     * @param additionalGetParameters additional GET parameters
     */
    public HttpRequestDeviceTask(NotifyHandlerGeneric<Device> caller, String api, HttpMethod httpMethod,
                                 Void postObject, boolean isAuthenticationRequired, String additionalGetParameters) {
        // Device.class must match the first type argument, or the response type and the handler's
        // result type disagree.
        super(caller, api, httpMethod, postObject, isAuthenticationRequired, additionalGetParameters,
                Device.class, true);
    }
}
