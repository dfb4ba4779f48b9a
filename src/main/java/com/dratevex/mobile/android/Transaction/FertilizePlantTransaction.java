/*
 * Records a fertilize care action for a plant on the server and then refreshes that plant. The
 * constructor builds one CareAction, takes its action type from a string resource and sets the
 * error message. commit passes that action and the plant id to CommunicationManager.plantsTasks
 * together with a handler. The handler reports the outcome to
 * PersistentManager.successNotification. isReady allows the transaction only once the plant id
 * differs from the value getDefaultId returns.
 */
package com.dratevex.mobile.android.Transaction;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.EventTrackingManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Model.CareAction;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks.HttpRequestPlantShowTask;
import com.dratevex.mobile.android.R;

public class FertilizePlantTransaction extends Transaction{

    private Plant plant;
    private CareAction careAction;
    /**
     * Starts true and is never reassigned in this class, so the success path always reports true.
     */
    private boolean isTransactionSuccessful = true;

    public FertilizePlantTransaction(Plant plant) {
        this.plant = plant;
        Context context = ContextManager.getApplicationContext();
        Resources resources = context.getResources();
        this.setErrorMessage(resources.getString(R.string.care_action_transaction_error_message));
        careAction = new CareAction();
        careAction.setActionType(resources.getString(R.string.fertilize_performed));
    }

    @Override
    public void commit() {
        NotifyHandlerGeneric<CareAction> callbackHandler = new NotifyHandlerGeneric<CareAction>(){
            @Override
            public void notifyHandlerOnSuccess(CareAction notification) {
                // update plant from communication layer
                HttpRequestPlantShowTask httpRequestPlantShowTask = new HttpRequestPlantShowTask(plant);
                // The show task runs on the shared thread pool and is not awaited, so the success
                // notification below fires before the refreshed plant comes back.
                httpRequestPlantShowTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // event tracking
                EventTrackingManager.trackEvent("Task", "fertilize", "performed");

                PersistentManager.successNotification(FertilizePlantTransaction.this, isTransactionSuccessful);
            }

            @Override
            public void notifyHandlerOnFailure(boolean wasCancelled) {
                // The wasCancelled flag is ignored; every failure reports false.
                PersistentManager.successNotification(FertilizePlantTransaction.this, false);
            }
        };

        // commit only starts the request; the outcome reaches the caller through the handler, not
        // through this method.
        CommunicationManager.plantsTasks(callbackHandler,plant.getId(),careAction);
    }

    @Override
    public boolean isReady() {
        return plant.getId()!= plant.getDefaultId();
    }
}
