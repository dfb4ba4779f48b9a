/*
 * Sends an optional User body and decodes the root-wrapped response into a User, with NON_DEFAULT
 * inclusion, so fields at default values are not sent.
 */
package com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks;

import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.User;

import org.springframework.http.HttpMethod;

public class HttpRequestUserTask extends HttpRequestTaskGeneric <User, User> {

    /**
     * No progress dialog is shown for this form.
     */
    public HttpRequestUserTask(NotifyHandlerGeneric<User> notifyHandler, String getRequestAndParameters,
                               HttpMethod httpMethod, User postObject, boolean isAuthenticationRequired,
                               String additionalGetParameters) {

        // true selects root unwrapping of the response.
        super(notifyHandler, getRequestAndParameters, httpMethod, postObject, isAuthenticationRequired,
                additionalGetParameters, User.class, true);
    }

    /**
     * Same request with an optional progress dialog; when the dialog is cancellable, cancelling it
     * stops the task and calls notifyHandlerOnFailure(true).
     */
    public HttpRequestUserTask(NotifyHandlerGeneric<User> notifyHandler, String getRequestAndParameters,
                               HttpMethod httpMethod, User postObject, boolean isAuthenticationRequired,
                               String additionalGetParameters, boolean isProgressDialogUsed,
                               boolean isProgressDialogCancellable) {

        super(notifyHandler, getRequestAndParameters, httpMethod, postObject, isAuthenticationRequired,
                additionalGetParameters, User.class, true, isProgressDialogUsed, isProgressDialogCancellable);
    }
}
