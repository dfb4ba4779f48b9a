/*
 * Sets a plant's last-watered date and sends the plant to the server using
 * CommunicationManager.plantsUpdate. commit first changes the local Plant and then sends it with
 * its id. The handler stores whatever plant the server returns through DatabaseManager.storePlant
 * and passes the result to PersistentManager.successNotification.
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

public class LastWateredChangeTransaction extends Transaction {

    private Plant plant;
    private Date lastTime;
    /**
     * True unless storePlant returns false; with a null server plant the store step is skipped and
     * true is still reported.
     */
    private boolean isTransactionSuccessful = true;

    public LastWateredChangeTransaction(Plant plant, Date date) {
        this.plant = plant;
        this.lastTime = date;
        this.setErrorMessage(ContextManager.getApplicationContext().getResources().getString(R.string.change_transaction_error_message));

    }

    @Override
    public void commit() {
        NotifyHandlerGeneric<Plant> callbackHandler = new NotifyHandlerGeneric<Plant>(){

            @Override
            public void notifyHandlerOnSuccess(Plant notification) {
                if(notification != null){
                    isTransactionSuccessful = DatabaseManager.storePlant(notification);
                }
                PersistentManager.successNotification(LastWateredChangeTransaction.this, isTransactionSuccessful);
            }

            @Override
            public void notifyHandlerOnFailure(boolean wasCancelled) {
                PersistentManager.successNotification(LastWateredChangeTransaction.this, false);

            }
        };

        // Set before the request, so the caller's Plant shows the new date whether or not the
        // server accepts it.
        plant.setLastWaterAt(lastTime);
        CommunicationManager.plantsUpdate(callbackHandler,plant,plant.getId());

    }

    @Override
    public boolean isReady() {
        return plant.getId()!= plant.getDefaultId();
    }
}
