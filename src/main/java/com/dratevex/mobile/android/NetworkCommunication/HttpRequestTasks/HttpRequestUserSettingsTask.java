/*
 * Sends a wrapped user object and decodes the root-wrapped response into a User. It uses
 * NON_DEFAULT inclusion, so fields left at default values are omitted, and it shows no progress
 * dialog.
 */
package com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks;

import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.User;
import com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers.JsonObjectWrapperUser;

import org.springframework.http.HttpMethod;

public class HttpRequestUserSettingsTask extends HttpRequestTaskGeneric <User, JsonObjectWrapperUser> {

    public HttpRequestUserSettingsTask(NotifyHandlerGeneric<User> notifyHandler, String getRequestAndParameters,
                                 HttpMethod httpMethod, JsonObjectWrapperUser postObject, boolean isAuthenticationRequired,
                                 String additionalGetParameters) {

        // true selects root unwrapping of the response.
        super(notifyHandler, getRequestAndParameters, httpMethod, postObject, isAuthenticationRequired,
                additionalGetParameters, User.class, true);
    }
}
