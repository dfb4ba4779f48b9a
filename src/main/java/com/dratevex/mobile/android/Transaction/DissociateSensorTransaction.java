package com.dratevex.mobile.android.Transaction;

import android.content.res.Resources;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.R;

/**
 * Removes the sensor from a plant on the server, then clears it locally and refreshes the plant
 * view.
 */
public class DissociateSensorTransaction extends Transaction {

	private Plant plant;
	private String macAddress;

	public DissociateSensorTransaction(Plant plant) {
		this.plant = plant;
		// Read here, because the screen clears the plant's device before a queued commit runs.
		macAddress = plant.getDevice() == null ? null : plant.getDevice().getMacAddress();
		Resources resources = ContextManager.getApplicationContext().getResources();
		setErrorMessage(resources
				.getString(R.string.dissociate_sensor_transaction_error_message));
	}

	@Override
	public boolean isReady() {
		// if plant.getId returns the default id,
		// then, plant has not yet been added on the server and thus,
		// no sensor can be dissociated from it
		return plant.getId() != plant.getDefaultId();
	}

	@Override
	public void commit() {
		// TODO check for null

		NotifyHandlerGeneric<Void> dissociateCallbackHandler = new NotifyHandlerGeneric<Void>() {
			@Override
			protected void notifyHandlerOnSuccess(Void notification) {
				// Local sensor state is cleared only after the server confirmed the dissociation.
				plant.setHasSmartDeviceAssociated(false);
				plant.setDevice(null);

				boolean isTransactionSuccessful = PersistentManager
						.addOrUpdatePlant(plant);

				// The view is updated whether or not storing the plant succeeded.
				UserInterfaceManager.updatePlant(plant, plant.getSpace(),
						plant.getDisplayPosition());

				PersistentManager.successNotification(
						DissociateSensorTransaction.this,
						isTransactionSuccessful);
			}

			@Override
			public void notifyHandlerOnFailure(boolean wasCancelled) {
				PersistentManager.successNotification(
						DissociateSensorTransaction.this, false);
			}
		};

		CommunicationManager.dissociateSensor(dissociateCallbackHandler,
				plant.getId(), macAddress);
	}

}
