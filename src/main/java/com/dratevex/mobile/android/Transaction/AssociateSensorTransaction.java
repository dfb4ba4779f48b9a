/*
 * Links a smart sensor to a plant the server already knows, using two chained requests. commit
 * starts HttpRequestAssociateSensorStart with the plant id, and that request's success handler
 * launches HttpRequestAssociateSensorEnded, whose handler reads the final status. Only the "true"
 * status marks the plant as having a device, stores it and, if storing worked, queues an
 * UpdateGardenTransaction(true) through PersistentManager.updateChange. Each path through the
 * handlers ends in a single successNotification for this transaction.
 */
package com.dratevex.mobile.android.Transaction;

import android.content.res.Resources;
import android.os.AsyncTask;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks.HttpRequestAssociateSensorEnded;
import com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks.HttpRequestAssociateSensorStart;
import com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers.JsonObjectWrapperStatus;
import com.dratevex.mobile.android.R;

import java.util.Locale;

public class AssociateSensorTransaction extends Transaction {

	private Plant plant;

	public AssociateSensorTransaction(Plant plant) {
		this.plant = plant;
		Resources resources = ContextManager.getApplicationContext().getResources();
		setErrorMessage(resources
				.getString(R.string.associate_sensor_transaction_error_message));
	}

	@Override
	public boolean isReady() {
		// if plant.getId returns the default id,
		// then, plant has not yet been added on the server and thus,
		// no sensor can be associated with it
		return plant.getId() != plant.getDefaultId();
	}

	@Override
	public void commit() {
		NotifyHandlerGeneric<JsonObjectWrapperStatus> handlerAssociationEnded = new NotifyHandlerGeneric<JsonObjectWrapperStatus>() {
			@Override
			public void notifyHandlerOnSuccess(JsonObjectWrapperStatus response) {
				// Lower-casing with Locale.ENGLISH and trimming means a reply such as " TRUE "
				// matches, and the device locale cannot change the comparison.
				String status = response.getStatus().toLowerCase(Locale.ENGLISH)
						.trim();

				// "true" succeeds; "timeout" and any other status fail the transaction.
				if (status.equals("true")) {
					plant.setHasSmartDeviceAssociated(true);
					boolean success = PersistentManager.addOrUpdatePlant(plant);

					// The garden refresh is queued only after a successful local store; the
					// notification below reports that same store result.
					if (success) {
						UpdateGardenTransaction updateGardenTransaction = new UpdateGardenTransaction(
								true);
						PersistentManager.updateChange(updateGardenTransaction);
					}

					PersistentManager.successNotification(
							AssociateSensorTransaction.this, success);
				} else {
					PersistentManager.successNotification(
							AssociateSensorTransaction.this, false);
				}
			}

			@Override
			public void notifyHandlerOnFailure(boolean wasCancelled) {
				// A failure while waiting first cancels the association on the communication side;
				// the notification then passes wasCancelled, so a cancelled wait is reported as
				// success and any other failure as failure.
				CommunicationManager.associateSensorCancel();
				PersistentManager.successNotification(
						AssociateSensorTransaction.this, wasCancelled);
			}
		};

		NotifyHandlerGeneric<JsonObjectWrapperStatus> handlerStartAssociation = new NotifyHandlerGeneric<JsonObjectWrapperStatus>() {
			@Override
			protected void notifyHandlerOnSuccess(
					JsonObjectWrapperStatus notification) {
				HttpRequestAssociateSensorEnded task = new HttpRequestAssociateSensorEnded(
						handlerAssociationEnded);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			@Override
			public void notifyHandlerOnFailure(boolean wasCancelled) {
				// A failed start never launches the second request.
				PersistentManager.successNotification(
						AssociateSensorTransaction.this, false);
			}
		};

		HttpRequestAssociateSensorStart task = new HttpRequestAssociateSensorStart(
				handlerStartAssociation, plant.getId());
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

}
