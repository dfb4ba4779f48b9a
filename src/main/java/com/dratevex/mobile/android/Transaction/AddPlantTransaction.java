/*
 * Adds a plant on the server and, once that succeeds, stores and displays the copy the server
 * returns. The constructor checks the target slot and the user's plant limit once and picks the
 * matching error message, so both outcomes are fixed before commit runs. commit then either
 * reports failure at once through PersistentManager.successNotification or sends the plant with
 * CommunicationManager.plantsAdd. The success callback stores the returned plant, refreshes its
 * slot on screen and starts a background show request for it.
 */
package com.dratevex.mobile.android.Transaction;

import android.content.res.Resources;
import android.os.AsyncTask;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks.HttpRequestPlantShowTask;
import com.dratevex.mobile.android.R;

public class AddPlantTransaction extends Transaction {

	private Plant plant;
	private boolean isTransactionSuccessful = true;
	private boolean isDisplayPositionOccupied;
	private boolean isMaxNumberOfPlantsReached;

	public AddPlantTransaction(Plant plant) {
		// check if plant can be added. It can't if position is occupied or
		// max number of plants is reached
		this.plant = plant;
		// When getFreePosition returns -1 the slot is not looked up and isDisplayPositionOccupied
		// keeps its default false, so only the plant limit can block the add.
		if (PersistentManager.getFreePosition() != -1) {
			boolean[] plantOccupation = PersistentManager.getPlantOccupation(plant.getSpace());
			isDisplayPositionOccupied = plantOccupation[plant
					.getDisplayPosition()];
		}

		isMaxNumberOfPlantsReached = PersistentManager
				.checkIsMaximumPlantLimitOfCurrentUserReached();

		Resources resources = ContextManager.getApplicationContext().getResources();
		// An occupied position takes precedence over the plant limit when both hold; otherwise the
		// generic add message covers a later network failure.
		if (isDisplayPositionOccupied) {
			setErrorMessage(resources
					.getString(R.string.plant_added_position_occupied_transaction_error_message));
		} else if (isMaxNumberOfPlantsReached) {
			setErrorMessage(resources
					.getString(R.string.plant_added_max_plants_transaction_error_message));
		} else {
			setErrorMessage(resources
					.getString(R.string.plant_added_transaction_error_message));
		}
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void commit() {
		// Reports failure without sending any request, using the message chosen in the
		// constructor.
		if (isDisplayPositionOccupied || isMaxNumberOfPlantsReached) {
			PersistentManager.successNotification(this, false);
			return;
		}
		NotifyHandlerGeneric<Plant> callbackHandler = new NotifyHandlerGeneric<Plant>() {
			@Override
			public void notifyHandlerOnSuccess(Plant notification) {
		        // Index and space are read from the local plant before the field is replaced by
		        // the server's copy, and are written onto that copy below.
		        int index = plant.getDisplayPosition();
		        int space = plant.getSpace();
		        plant.setId(notification.getId());
		        plant = notification;

		        // store plant only if the plant shown at its position has the same id
		        Plant existingPlant = UserInterfaceManager
		                .getPlantAtPosition(index, space);
		        boolean isPlantNotShownAtPosition = existingPlant == null
		                || existingPlant.getId() != plant.getId();

		        // If no plant is shown at the slot, or a plant with another id is shown there,
		        // nothing is stored and isTransactionSuccessful keeps its true.
		        if (!isPlantNotShownAtPosition) {
		            isTransactionSuccessful = PersistentManager
		                    .addOrUpdatePlant(plant);
		        }
		        plant.setDisplayPosition(index);
		        plant.setSpace(space);
		        if (plant != null) {
		            UserInterfaceManager.updatePlant(plant, space, index);
		        }

		        HttpRequestPlantShowTask httpRequestPlantShowTask = new HttpRequestPlantShowTask(
		                plant);
		        httpRequestPlantShowTask.executeOnExecutor(
		                AsyncTask.THREAD_POOL_EXECUTOR);

		        PersistentManager.successNotification(AddPlantTransaction.this,
		                isTransactionSuccessful);
			}

			@Override
			public void notifyHandlerOnFailure(boolean wasCancelled) {
				// A network failure leaves local storage and the screen untouched.
				PersistentManager.successNotification(AddPlantTransaction.this,
						false);
			}
		};
		CommunicationManager.plantsAdd(callbackHandler, plant);
	}
}
