/*
 * Polls the pending sensor connection endpoint with a GET after association has begun, and retries
 * for as long as the server reports a status of false. While it waits, it shows a prompt to press
 * the sensor button.
 */
package com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks;

import android.support.v4.app.FragmentActivity;

import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers.JsonObjectWrapperStatus;
import com.dratevex.mobile.android.R;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class HttpRequestAssociateSensorEnded extends HttpRequestTaskGeneric<JsonObjectWrapperStatus, Void> {
    public HttpRequestAssociateSensorEnded(NotifyHandlerGeneric<JsonObjectWrapperStatus> caller) {
        super(caller, "/user/plant_pending_sensor_connection", HttpMethod.GET, null, true, "",
                JsonObjectWrapperStatus.class, false, true, true);
    }

    /**
     * Retry is wanted only when the status is "false" after lower-casing and trimming; for example
     * " FALSE " retries, while "true" or any other text stops it.
     */
    @Override
    protected boolean retry(JsonObjectWrapperStatus requestResult) {
        // retry while last communication status is 'false', otherwise (in case of 'true') stop retry
        return requestResult.getStatus().toLowerCase(Locale.ENGLISH).trim().equals("false");
    }

    @Override
    protected String getProgressMessage() {
        // With no current activity there is nothing to load the string from, so the message is
        // empty.
        FragmentActivity fragmentActivity = ContextManager.getFragmentActivity();
        if (fragmentActivity == null) {
            return "";
        } else {
            return fragmentActivity.getResources().getString(R.string.press_button_for_association);
        }
    }
}
