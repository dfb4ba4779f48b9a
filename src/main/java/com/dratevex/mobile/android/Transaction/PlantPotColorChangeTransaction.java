/*
 * Changes a plant's pot colour and sends the updated plant to the server with
 * CommunicationManager.plantsUpdate. commit sets the colour on the local Plant through
 * setPotColorSos and then sends it under its id. The handler saves the returned plant with
 * DatabaseManager.storePlant and reports the result to PersistentManager.successNotification.
 */
package com.dratevex.mobile.android.Transaction;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.DatabaseManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.R;

public class PlantPotColorChangeTransaction extends Transaction {


    private Plant plant;
    private int potColor;
    /**
     * Only a false storePlant result changes this; a null plant from the server leaves it true and
     * success is reported.
     */
    private boolean isTransactionSuccessful = true;

    public PlantPotColorChangeTransaction(Plant plant, int potColor) {

        this.plant = plant;
        this.potColor = potColor;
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
                PersistentManager.successNotification(PlantPotColorChangeTransaction.this, isTransactionSuccessful);
            }

            @Override
            public void notifyHandlerOnFailure(boolean wasCancelled) {
                PersistentManager.successNotification(PlantPotColorChangeTransaction.this, false);
            }

        }
        ;
        // The colour is written into the caller's Plant before the request and stays there if the
        // update fails.
        plant.setPotColorSos(potColor);
        CommunicationManager.plantsUpdate(callbackHandler, plant, plant.getId());
    }

    @Override
    public boolean isReady() {
        return plant.getId() != plant.getDefaultId();
    }
}
