/*
 * Records that a fertilizing task was skipped for a plant that already exists on the server. The
 * constructor builds a CareAction typed from the fertilize_skipped string resource, and commit
 * posts it for the plant id through CommunicationManager.plantsTasks. On success the plant is
 * fetched again in the background, an event is tracked through EventTrackingManager, and the
 * transaction is reported; on failure false is reported and nothing is tracked.
 */
package com.dratevex.mobile.android.Transaction;

import android.content.res.Resources;
import android.os.AsyncTask;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.EventTrackingManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Model.CareAction;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks.HttpRequestPlantShowTask;
import com.dratevex.mobile.android.R;

public class FertilizePlantSkippedTransaction extends Transaction {

	private Plant plant;
	private CareAction careAction;

    /**
     * Never reassigned in this class, so a successful request is always reported as true.
     */
    private boolean isTransactionSuccessful = true;

	public FertilizePlantSkippedTransaction(Plant plant) {
		this.plant = plant;
        Resources resources = ContextManager.getApplicationContext().getResources();
		setErrorMessage(resources.getString(R.string.care_action_transaction_error_message));

		careAction = new CareAction();
		careAction.setActionType(resources.getString(R.string.fertilize_skipped));
	}

	@Override
	public boolean isReady() {
		// if plant.getId returns the default id,
		// then, plant has not yet been added on the server and thus,
		// no fertilizing can be added
		return plant.getId() != plant.getDefaultId();
	}

	@Override
	public void commit() {
		NotifyHandlerGeneric<CareAction> callbackHandler = new NotifyHandlerGeneric<CareAction>() {
			@Override
			public void notifyHandlerOnSuccess(CareAction notification) {
		        // The re-fetch runs on the thread-pool executor and is not awaited, so tracking
		        // and notification follow at once.
		        HttpRequestPlantShowTask httpRequestPlantShowTask = new HttpRequestPlantShowTask(plant);
		        httpRequestPlantShowTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		        // track event
                EventTrackingManager.trackEvent("Task", "fertilize", "skipped");

		        PersistentManager.successNotification(FertilizePlantSkippedTransaction.this, isTransactionSuccessful);
			}

			@Override
			public void notifyHandlerOnFailure(boolean wasCancelled) {
				PersistentManager.successNotification(FertilizePlantSkippedTransaction.this, false);
			}
		};

		CommunicationManager.plantsTasks(callbackHandler, plant.getId(), careAction);
	}
}
