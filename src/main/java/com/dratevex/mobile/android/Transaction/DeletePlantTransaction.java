/*
 * Deletes a plant on the server and then in local storage. commit first frees the plant's slot
 * through PersistentManager and then sends CommunicationManager.plantsDestroy. On success the
 * plant is removed locally and the result of that removal is what gets reported; a network failure
 * reports false.
 */
package com.dratevex.mobile.android.Transaction;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.R;

public class DeletePlantTransaction extends Transaction {
    private Plant plant;

	private boolean isTransactionSuccessful = true;

	public DeletePlantTransaction(Plant plant) {
        this.plant = plant;
		setErrorMessage(ContextManager.getApplicationContext().getResources().getString(
				R.string.plant_deleted_transaction_error_message));
	}

	@Override
	public boolean isReady() {
		// if plant.getId returns the default id,
		// then, plant has not yet been added on the server and thus,
		// it cannot be deleted there
		return plant.getId() != plant.getDefaultId();
	}

	@Override
	public void commit() {
		NotifyHandlerGeneric<Void> callbackHandler = new NotifyHandlerGeneric<Void>() {
			@Override
			public void notifyHandlerOnSuccess(Void notification) {
		        // A delete that succeeds on the server is still reported as failed when the local
		        // delete returns false.
		        isTransactionSuccessful = PersistentManager.deletePlant(plant);
				PersistentManager.successNotification(DeletePlantTransaction.this, isTransactionSuccessful);
			}

			@Override
			public void notifyHandlerOnFailure(boolean wasCancelled) {
				PersistentManager.successNotification(DeletePlantTransaction.this, false);
			}
		};

        // The slot is freed before the request is sent and is not marked occupied again if the
        // request fails.
        PersistentManager.setPlantOccupation(plant.getDisplayPosition(), false, plant.getSpace());
		CommunicationManager.plantsDestroy(callbackHandler, plant.getId());
	}
}
