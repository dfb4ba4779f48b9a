/*
 * Passes a plant id and task name to PushNotificationManager in onPostExecute, on the main thread;
 * the background step does nothing, so the task only delays that call until it has passed through
 * the executor.
 */
package com.dratevex.mobile.android.Tasks;

import android.os.AsyncTask;

import com.dratevex.mobile.android.Managers.PushNotificationManager;

public class PushNotificationTask extends AsyncTask<Void, Void, Void> {

    private int plantId;
    private String taskName;

    public PushNotificationTask(int plantId, String taskName) {
        this.plantId = plantId;
        this.taskName = taskName;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        PushNotificationManager.handlePushNotification(this.plantId, this.taskName);
    }
}
