/*
 * Re-requests one plant until the server returns it, waiting longer before each retry. Each task
 * registers itself as running when built, sleeps in the background except on the first attempt,
 * then unregisters and calls plantsShow with its handler. A 200 stores the plant and updates the
 * UI. A 204 starts a new task with double the wait, giving waits of none, 2000, 4000, 8000 ms and
 * so on. Any other code or a failure ends the chain.
 */
package com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks;

import android.os.AsyncTask;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.Plant;

/**
 * Requests a plant, retrying with doubled backoff while no content is returned
 */
public class HttpRequestPlantShowTask extends AsyncTask<Void, Void, Void> {

    private static final int START_BACKOFF_TIME = 1000;

    private static final int HTTP_OK = 200;
    private static final int HTTP_NO_CONTENT = 204;

    private int backoffTime;
    private Plant plant;

    NotifyHandlerGeneric<Plant> notifyHandler = new NotifyHandlerGeneric<Plant>() {
        @Override
        public void notifyHandlerOnFailure(boolean wasCancelled) {}

        @Override
        public void notifyHandlerOnSuccess(Plant result) {
            // The UI update runs only for a non-null plant and keeps the original plant's space
            // and display position.
            boolean isHttpNoContent = getHttpResponseCode() == HTTP_NO_CONTENT;
            boolean isHttpOk = getHttpResponseCode() == HTTP_OK;
            if (isHttpOk) {
                PersistentManager.addOrUpdatePlant(result);
                if (result != null) {
                    UserInterfaceManager.updatePlant(result, plant.getSpace(), plant.getDisplayPosition());
                }
            } else if (isHttpNoContent) {
                // Running on THREAD_POOL_EXECUTOR keeps this task's sleep from holding up tasks
                // queued on AsyncTask's default serial executor.
                HttpRequestPlantShowTask httpRequestPlantShowTask =
                        new HttpRequestPlantShowTask(plant, backoffTime * 2);
                httpRequestPlantShowTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    };

    public HttpRequestPlantShowTask(Plant plant) {
        this.plant = plant;
        this.backoffTime = START_BACKOFF_TIME;
        PersistentManager.addRunningTask(this);
    }

    public HttpRequestPlantShowTask(Plant plant, int backoffTime) {
        this.plant = plant;
        this.backoffTime = backoffTime;
        PersistentManager.addRunningTask(this);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The start value marks the first attempt: a task built with 1000 ms, by either
        // constructor, does not sleep, and a cancelled task skips the sleep too.
        if (backoffTime != START_BACKOFF_TIME && !isCancelled()) {
            try {
                Thread.sleep(backoffTime);
            } catch (InterruptedException ignored) {}
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        PersistentManager.removeRunningTask(this);
        CommunicationManager.plantsShow(notifyHandler, plant.getId());
    }
}
