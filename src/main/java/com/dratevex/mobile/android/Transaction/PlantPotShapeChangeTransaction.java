/*
 * Changes a plant's pot shape by writing the new value into the given Plant and sending that plant
 * to the server through CommunicationManager.plantsUpdate. An anonymous callback handles the
 * reply. On a success reply it stores the returned plant locally and reports the store result to
 * PersistentManager.successNotification. On a failure reply it reports false. isReady holds the
 * transaction back while the plant's id still equals its default id, and the constructor sets a
 * non-critical error message.
 */
package com.dratevex.mobile.android.Transaction;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.DatabaseManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.R;

//=======================================================================
// - PlantPotShapeChangeTransaction
// Instance of transaction class for plant pot shape change
//=======================================================================
public class PlantPotShapeChangeTransaction extends Transaction {

    /**
     * Starts true and is overwritten only when a non-null plant comes back, so a success reply
     * carrying null reports success without any local store.
     */
    private boolean isTransactionSuccessful = true;
    private Plant   plant;
    private int     potShape;

    //------------------------------------------------------------------------
    // + isReady
    //------------------------------------------------------------------------
    @Override
    public boolean isReady() {
        // Example: a plant whose getId() equals getDefaultId() gives false, so the transaction
        // reports itself as not ready.
        return (plant.getId() != plant.getDefaultId());
    }

    //------------------------------------------------------------------------
    // + Constructor
    //------------------------------------------------------------------------
    public PlantPotShapeChangeTransaction(Plant plant, int potShape) {
        // Kept by reference, and commit mutates this same Plant, so the caller's instance carries
        // the new pot shape even if the server update later fails.
        this.plant      = plant;
        this.potShape   = potShape;

        setErrorMessage(ContextManager.getApplicationContext().getResources().
                getString(R.string.change_transaction_error_message));
    }

    //------------------------------------------------------------------------
    // + commit
    //------------------------------------------------------------------------
    @Override
    public void commit() {
        NotifyHandlerGeneric<Plant> callbackHandler = new NotifyHandlerGeneric<Plant>() {
            @Override
            public void notifyHandlerOnSuccess(Plant plant) {
                if (plant != null) {
                    // The parameter shadows the field, so the plant the server returned is stored,
                    // not the locally edited instance.
                    isTransactionSuccessful = DatabaseManager.storePlant(plant);
                }
                PersistentManager.successNotification(PlantPotShapeChangeTransaction.this, isTransactionSuccessful);
            }

            @Override
            public void notifyHandlerOnFailure(boolean userRequest) {
                PersistentManager.successNotification(PlantPotShapeChangeTransaction.this, false);
            }
        };

        // Apply the new pot shape to the plant before sending the update
        plant.setPotShapeSos(potShape);

        CommunicationManager.plantsUpdate(callbackHandler, plant, plant.getId());
    }
}
