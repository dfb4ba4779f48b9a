/*
 * Sets a plant's last-misted date and pushes the updated plant to the server with
 * CommunicationManager.plantsUpdate. commit mutates the local Plant and then sends it under its
 * id. On success the handler saves the returned plant with DatabaseManager.storePlant, and every
 * path ends in PersistentManager.successNotification.
 */
package com.dratevex.mobile.android.Transaction;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.DatabaseManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.R;

import java.util.Date;

public class LastMistedChangeTransaction extends Transaction{

    private Plant plant;
    private Date lastTime;

    /**
     * Stays true when the server returns no plant, so a null response counts as success; otherwise
     * it takes the storePlant result.
     */
    private boolean isTransactionSuccessful = true;

    public LastMistedChangeTransaction(Plant plant, Date date) {
        this.plant = plant;
        this.lastTime = date;
        this.setErrorMessage(ContextManager.getApplicationContext().getString(R.string.change_transaction_error_message));
    }

    @Override
    public void commit() {
        NotifyHandlerGeneric<Plant> callbackHandler = new NotifyHandlerGeneric<Plant>(){

            @Override
            public void notifyHandlerOnSuccess(Plant notification) {
                if(notification != null){
                    isTransactionSuccessful = DatabaseManager.storePlant(notification);
                }
                PersistentManager.successNotification(LastMistedChangeTransaction.this, isTransactionSuccessful);

            }
            @Override
            public void notifyHandlerOnFailure(boolean wasCancelled) {
                PersistentManager.successNotification(LastMistedChangeTransaction.this, false);
            }
        };

        // The change lands on the shared Plant before sending and is not rolled back by the
        // failure handler.
        plant.setLastMistAt(lastTime);
        CommunicationManager.plantsUpdate(callbackHandler,plant,plant.getId());

    }

    @Override
    public boolean isReady() {
        return plant.getId() != plant.getDefaultId();
    }
}
