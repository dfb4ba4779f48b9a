/*
 * Fetches the user's smart devices from the server and replaces the locally stored device list
 * with them. commit only starts the request. The callback builds Device objects from the wrappers,
 * stores them through PersistentManager, asks the UI to prepare or reload the garden, and then
 * reports the store's result. A failed request reports false without touching stored devices or
 * the UI.
 */
package com.dratevex.mobile.android.Transaction;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Model.Device;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers.JsonObjectWrapperDevice;
import com.dratevex.mobile.android.R;

import java.util.ArrayList;

public class UpdateSensorListTransaction extends Transaction {

	public UpdateSensorListTransaction() {
        setCriticalErrorMessage(ContextManager.getApplicationContext().getResources().getString(R.string.start_up_synchronization_error_message));
    }
	
	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void commit() {
		// The handler is an instance field, so it is created together with the transaction rather
		// than on each commit.
		CommunicationManager.userSmartDevicesList(callbackHandler);
	}
	
	/**
	 * Starts true, is overwritten by the store result on success and is set false on failure.
	 */
	private boolean isTransactionSuccessful = true;
	NotifyHandlerGeneric<JsonObjectWrapperDevice[]> callbackHandler = new NotifyHandlerGeneric<JsonObjectWrapperDevice[]>() {

		@Override
		public void notifyHandlerOnSuccess(JsonObjectWrapperDevice[] notification) {
			// Devices keep the order of the server array; an empty array produces an empty list,
			// which is still passed to setDevices.
			ArrayList<Device> devicesList = new ArrayList<Device>();
        	for (JsonObjectWrapperDevice aDevicesWrapper : notification) {
        		devicesList.add(aDevicesWrapper.getDevice());
        	}
            isTransactionSuccessful = PersistentManager.setDevices(devicesList);
            // The garden is refreshed before the outcome is reported, even when setDevices
            // returned false.
            UserInterfaceManager.prepareOrReloadGarden();
            PersistentManager.successNotification(UpdateSensorListTransaction.this, isTransactionSuccessful);
		}

		@Override
		public void notifyHandlerOnFailure(boolean wasCancelled) {
			isTransactionSuccessful = false;
            PersistentManager.successNotification(UpdateSensorListTransaction.this, false);
		}
	};

}
