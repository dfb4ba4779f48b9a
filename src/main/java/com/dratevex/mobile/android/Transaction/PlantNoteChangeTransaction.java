/*
 * Replaces a plant's note and sends the plant to the server through
 * CommunicationManager.plantsUpdate. commit writes the note into the local Plant and then sends it
 * with its id. The handler stores the returned plant via DatabaseManager.storePlant and passes the
 * outcome to PersistentManager.successNotification.
 */
package com.dratevex.mobile.android.Transaction;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.DatabaseManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.R;

public class PlantNoteChangeTransaction extends Transaction{


    private Plant plant;
    private String note;
    /**
     * True unless storePlant returns false; with a null server plant nothing is stored and true is
     * still reported.
     */
    private boolean isTransactionSuccessful = true;

    public PlantNoteChangeTransaction(Plant plant, String note) {

        this.plant = plant;
        this.note = note;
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
                PersistentManager.successNotification(PlantNoteChangeTransaction.this, isTransactionSuccessful);
            }

            @Override
            public void notifyHandlerOnFailure(boolean wasCancelled) {
                PersistentManager.successNotification(PlantNoteChangeTransaction.this, false);
            }
        };

        // Set before sending, so the local object holds the new note whether or not the request
        // succeeds.
        plant.setNote(note);
        CommunicationManager.plantsUpdate(callbackHandler, plant, plant.getId());

    }

    @Override
    public boolean isReady() {
        return plant.getId() != plant.getDefaultId();
    }
}
