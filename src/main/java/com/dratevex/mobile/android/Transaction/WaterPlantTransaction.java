/*
 * Records a watering care action for one plant on the server. A CareAction of the water type is
 * built in the constructor. isReady holds the transaction back until the plant has a
 * server-assigned id. On success it fetches the plant again in the background, tracks an analytics
 * event and reports success; a failure reports false.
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

public class WaterPlantTransaction extends Transaction {

	/**
	 * The action type is a localised resource string, so its value depends on the app's string
	 * resources.
	 */
	public WaterPlantTransaction(Plant aPlant) {
		plant = aPlant;
		Resources appResources = ContextManager.getApplicationContext().getResources();
		setErrorMessage(appResources.getString(R.string.care_action_transaction_error_message));
		careAction = new CareAction();
		careAction.setActionType(appResources.getString(R.string.water_performed));
	}

	@Override
	public boolean isReady() {
		// A plant still carrying its default id has not been uploaded, and the care action would
		// have no server id to address.
		boolean isPlantUploaded = plant.getId() != plant.getDefaultId();
		return isPlantUploaded;
	}

	@Override
	public void commit() {
		NotifyHandlerGeneric<CareAction> callbackHandler = new NotifyHandlerGeneric<CareAction>() {
			@Override
			public void notifyHandlerOnSuccess(CareAction notification) {
                // THREAD_POOL_EXECUTOR lets this fetch run in parallel rather than waiting in
                // AsyncTask's default serial queue.
                HttpRequestPlantShowTask httpRequestPlantShowTask = new HttpRequestPlantShowTask(plant);
                httpRequestPlantShowTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                EventTrackingManager.trackEvent("Task", "water", "performed");
				// Success is reported without waiting for the plant fetch to finish.
				PersistentManager.successNotification(WaterPlantTransaction.this, isTransactionSuccessful);
			}
			@Override
			public void notifyHandlerOnFailure(boolean wasCancelled) {
				PersistentManager.successNotification(WaterPlantTransaction.this, false);
			}
		};
		// The plant's id is read at commit time, after isReady has confirmed it differs from the
		// default.
		CommunicationManager.plantsTasks(callbackHandler, plant.getId(), careAction);
	}
	
	private Plant plant = null;
	private CareAction careAction = null;
	/**
	 * This flag is never changed, so success is always reported as true.
	 */
	private boolean isTransactionSuccessful = true;
}
