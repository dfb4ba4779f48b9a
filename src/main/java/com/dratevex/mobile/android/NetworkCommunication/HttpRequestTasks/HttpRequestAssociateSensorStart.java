/*
 * Starts sensor association for one plant by sending a PUT to the pending sensor connection path
 * with the plant id appended, and shows a start message while the request runs.
 */
package com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks;

import android.support.v4.app.FragmentActivity;

import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers.JsonObjectWrapperStatus;
import com.dratevex.mobile.android.R;

import org.springframework.http.HttpMethod;

public class HttpRequestAssociateSensorStart extends HttpRequestTaskGeneric<JsonObjectWrapperStatus, Void> {
    public HttpRequestAssociateSensorStart(NotifyHandlerGeneric<JsonObjectWrapperStatus> caller, int plantId) {
        // For plantId 42 the path becomes "/user/plant_pending_sensor_connection/42"; no request
        // body object is passed.
        super(caller, "/user/plant_pending_sensor_connection/" + plantId, HttpMethod.PUT, null, true, "",
                JsonObjectWrapperStatus.class, false, true, false);
    }

    @Override
    protected String getProgressMessage() {
        // Without a current activity no resource can be read, so an empty progress message is
        // returned instead.
        FragmentActivity fragmentActivity = ContextManager.getFragmentActivity();
        if (fragmentActivity == null) {
            return "";
        } else {
            return fragmentActivity.getResources().getString(R.string.start_sensor_association);
        }
    }
}
