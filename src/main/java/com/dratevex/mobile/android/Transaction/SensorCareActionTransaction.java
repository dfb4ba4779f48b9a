/*
 * Reports a care action for a plant. The constructor builds a CareAction carrying the given action
 * type, and commit sends it with the plant's id through CommunicationManager.plantsTasks. On a
 * success reply the callback starts an HttpRequestPlantShowTask for the plant and then reports to
 * PersistentManager.successNotification without waiting for that task. On a failure reply it
 * reports false. isReady holds the transaction back while the plant's id equals its default id,
 * and the error message is non-critical.
 */
package com.dratevex.mobile.android.Transaction;

import android.os.AsyncTask;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Model.CareAction;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks.HttpRequestPlantShowTask;
import com.dratevex.mobile.android.R;

//=======================================================================
// - SensorCareActionTransaction
// Instance of transaction class for reporting a care action of a plant
//=======================================================================
public class SensorCareActionTransaction extends Transaction {

    /**
     * Never assigned after initialization, so the success path always reports true.
     */
    private boolean isTransactionSuccessful = true;
    private CareAction  careAction;
    private Plant       plant;

    //------------------------------------------------------------------------
    // + isReady
    //------------------------------------------------------------------------
    @Override
    public boolean isReady() {
        return (plant.getId() != plant.getDefaultId());
    }

    //------------------------------------------------------------------------
    // + Constructor
    //------------------------------------------------------------------------
    public SensorCareActionTransaction(Plant plant, String actionType) {
        this.plant      = plant;

        setErrorMessage(ContextManager.getApplicationContext().getResources().
                getString(R.string.care_action_transaction_error_message));

        // Created once per transaction with only its action type set, and the same object is sent
        // by every call to commit.
        careAction = new CareAction();
        careAction.setActionType(actionType);
    }

    //------------------------------------------------------------------------
    // + commit
    //------------------------------------------------------------------------
    @Override
    public void commit() {
        NotifyHandlerGeneric<CareAction> callbackHandler = new NotifyHandlerGeneric<CareAction>() {
            @Override
            public void notifyHandlerOnSuccess(CareAction careAction) {
                // Fetch the latest plant status
                HttpRequestPlantShowTask httpRequestPlantShowTask = new HttpRequestPlantShowTask(plant);
                // THREAD_POOL_EXECUTOR lets the refresh run in parallel with other AsyncTasks
                // instead of queuing on the default serial executor.
                httpRequestPlantShowTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // Sent right after the refresh task is started, so the reported success reflects
                // only the care-action reply, not the outcome of the refresh.
                PersistentManager.successNotification(SensorCareActionTransaction.this, isTransactionSuccessful);
            }

            @Override
            public void notifyHandlerOnFailure(boolean userRequest) {
                PersistentManager.successNotification(SensorCareActionTransaction.this, false);
            }
        };

        CommunicationManager.plantsTasks(callbackHandler, plant.getId(), careAction);
    }
}
