/*
 * Sends user location information and decodes the root-wrapped response into a User. It serializes
 * the body with ALWAYS inclusion, so null and default fields of the location are sent as well.
 */
package com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks;

import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.User;
import com.dratevex.mobile.android.Model.UserLocationInformation;

import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.springframework.http.HttpMethod;

public class HttpRequestUserLocationTask extends HttpRequestTaskGeneric <User, UserLocationInformation> {

    public HttpRequestUserLocationTask(NotifyHandlerGeneric<User> notifyHandler, String getRequestAndParameters,
                                       HttpMethod httpMethod, UserLocationInformation postObject,
                                       boolean isAuthenticationRequired, String additionalGetParameters) {

        // true selects root unwrapping; no progress dialog is shown.
        super(notifyHandler, getRequestAndParameters, httpMethod, postObject, isAuthenticationRequired,
                additionalGetParameters, User.class, true, JsonSerialize.Inclusion.ALWAYS);
    }
}
