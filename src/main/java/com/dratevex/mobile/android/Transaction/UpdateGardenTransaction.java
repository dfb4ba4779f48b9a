/*
 * Refreshes the whole plant list from the server: commit asks CommunicationManager.plantsList for
 * the plants, and the callback field handles the reply. On a success reply each
 * JsonObjectWrapperPlant is unwrapped into a Plant and the list is handed to
 * PersistentManager.setPlants. The garden is then reloaded with the progressDialogUsed flag, and
 * the setPlants result is reported to PersistentManager.successNotification. On a failure reply
 * false is reported. Both constructors mark the error message as critical, and isReady is always
 * true.
 */
package com.dratevex.mobile.android.Transaction;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers.JsonObjectWrapperPlant;
import com.dratevex.mobile.android.R;

import java.util.ArrayList;

//=======================================================================
// - UpdateGardenTransaction
// Instance of transaction class for updating the garden list
// retrieved from a server.
//=======================================================================
public class UpdateGardenTransaction extends Transaction {

    /**
     * Built in a field initializer, before either constructor body runs, but it reads
     * progressDialogUsed only when a reply arrives, so it sees the value the constructor set.
     */
    NotifyHandlerGeneric<JsonObjectWrapperPlant[]> callbackHandler = new NotifyHandlerGeneric<JsonObjectWrapperPlant[]>() {
        @Override
        public void notifyHandlerOnSuccess(JsonObjectWrapperPlant[] notification) {
            // A null array would throw a NullPointerException here, while an empty array yields an
            // empty list that is still passed to setPlants.
            int numberOfPlants = notification.length;
            // Presized to the array length, and plants are added in the order the server sent
            // them.
            ArrayList<Plant> plants = new ArrayList<Plant>(numberOfPlants);
            for (JsonObjectWrapperPlant aPlantsWrapper : notification) {
                plants.add(aPlantsWrapper.getPlant());
            }
            // Success here is whatever setPlants returns, held in a local variable rather than in
            // a field.
            boolean isTransactionSuccessful = PersistentManager.setPlants(plants);
            UserInterfaceManager.prepareOrReloadGarden(progressDialogUsed);
            PersistentManager.successNotification(UpdateGardenTransaction.this, isTransactionSuccessful);
        }

        @Override
        public void notifyHandlerOnFailure(boolean userRequest) {
            PersistentManager.successNotification(UpdateGardenTransaction.this, false);
        }
    };

    private boolean progressDialogUsed;

    //------------------------------------------------------------------------
    // + isReady
    //------------------------------------------------------------------------
    @Override
    public boolean isReady() {
        return (true);
    }

    //------------------------------------------------------------------------
    // + Constructor
    //------------------------------------------------------------------------
    public UpdateGardenTransaction() {
        // Behaves like the other constructor called with false, so the garden reload receives
        // false for its progress-dialog flag.
        this.progressDialogUsed = false;
        // setCriticalErrorMessage marks this error as critical, unlike the non-critical messages
        // set by the other transactions.
        setCriticalErrorMessage(ContextManager.getApplicationContext().getResources().
                getString(R.string.start_up_synchronization_error_message));
    }

    //------------------------------------------------------------------------
    // + Constructor
    //------------------------------------------------------------------------
    public UpdateGardenTransaction(boolean progressDialogUsed) {
        this.progressDialogUsed = progressDialogUsed;
        setCriticalErrorMessage(ContextManager.getApplicationContext().getResources().
                getString(R.string.start_up_synchronization_error_message));
    }

    //------------------------------------------------------------------------
    // + commit
    //------------------------------------------------------------------------
    @Override
    public void commit() {
        CommunicationManager.plantsList(callbackHandler);
    }
}
