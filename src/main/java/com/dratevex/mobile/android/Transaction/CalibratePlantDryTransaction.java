/*
 * Records a "calibration is dry" care action for a plant that already exists on the server. The
 * constructor builds the CareAction with its type taken from a localized string resource, and
 * commit posts it for the plant id through CommunicationManager.plantsTasks. On success the plant
 * is fetched again through HttpRequestPlantShowTask and the transaction is reported; on failure it
 * is reported as failed.
 */
package com.dratevex.mobile.android.Transaction;

import android.content.res.Resources;
import android.os.AsyncTask;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Model.CareAction;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks.HttpRequestPlantShowTask;
import com.dratevex.mobile.android.R;

public class CalibratePlantDryTransaction extends Transaction {
    private Plant plant;
    private CareAction careAction;

	/**
	 * Nothing in this class reassigns this flag, so a request that succeeds is always reported as
	 * true.
	 */
	private boolean isTransactionSuccessful = true;

	public CalibratePlantDryTransaction(Plant plant) {
		this.plant = plant;
        Resources resources = ContextManager.getApplicationContext().getResources();
		setErrorMessage(resources.getString(R.string.care_action_transaction_error_message));

		careAction = new CareAction();
		careAction.setActionType(resources.getString(R.string.calibration_is_dry));
	}

	@Override
	public boolean isReady() {
		// if plant.getId returns the default id,
		// then, plant has not yet been added on the server and thus,
		// no care action can be added
		return plant.getId() != plant.getDefaultId();
	}

	@Override
	public void commit() {
		NotifyHandlerGeneric<CareAction> callbackHandler = new NotifyHandlerGeneric<CareAction>() {
			@Override
			public void notifyHandlerOnSuccess(CareAction notification) {
		        // The show request runs on the thread-pool executor, so the notification below is
		        // sent without waiting for the refreshed plant.
		        HttpRequestPlantShowTask httpRequestPlantShowTask = new HttpRequestPlantShowTask(plant);
		        httpRequestPlantShowTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		        PersistentManager.successNotification(CalibratePlantDryTransaction.this, isTransactionSuccessful);
			}

			@Override
			public void notifyHandlerOnFailure(boolean wasCancelled) {
				PersistentManager.successNotification(CalibratePlantDryTransaction.this, false);
			}
		};

		CommunicationManager.plantsTasks(callbackHandler, plant.getId(), careAction);
	}
}
