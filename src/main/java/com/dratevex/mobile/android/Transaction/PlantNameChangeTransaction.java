/*
 * Renames a plant and pushes the updated plant to the server using
 * CommunicationManager.plantsUpdate. commit sets the name on the local Plant and then sends it
 * under its id. On success the handler saves the plant the server returns with
 * DatabaseManager.storePlant, and each path ends in PersistentManager.successNotification.
 */
package com.dratevex.mobile.android.Transaction;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.DatabaseManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.R;

public class PlantNameChangeTransaction extends Transaction {

    private Plant plant;
    private String name;
    /**
     * Left true when the server returns no plant, so that case reports success; otherwise it holds
     * the storePlant result.
     */
    private boolean isTransactionSuccessful = true;

    public PlantNameChangeTransaction(Plant plant, String name) {

        this.plant = plant;
        this.name = name;
        this.setErrorMessage(ContextManager.getApplicationContext().getResources().getString(R.string.change_transaction_error_message));
    }

    @Override
    public void commit() {
        NotifyHandlerGeneric<Plant> callbackHandler = new NotifyHandlerGeneric<Plant>() {

            @Override
            public void notifyHandlerOnSuccess(Plant notification) {
                if (notification != null) {
                    isTransactionSuccessful = DatabaseManager.storePlant(notification);
                }
                PersistentManager.successNotification(PlantNameChangeTransaction.this, isTransactionSuccessful);
            }

            @Override
            public void notifyHandlerOnFailure(boolean wasCancelled) {
                PersistentManager.successNotification(PlantNameChangeTransaction.this, false);
            }

        }
        ;

        // The caller's Plant carries the new name from this point, even if the server rejects the
        // update.
        plant.setName(name);
        CommunicationManager.plantsUpdate(callbackHandler, plant, plant.getId());

    }

    @Override
    public boolean isReady() {
        return plant.getId() != plant.getDefaultId();
    }
}
