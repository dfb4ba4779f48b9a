/*
 * Sends a new latitude and longitude for the user to the server and, when it answers, makes the
 * returned user current and stores it in the database. commit writes the coordinates onto the
 * local user right away. It then sends them in a separate UserLocationInformation object. A
 * failure is reported as false and uses a location-specific critical error message instead of the
 * start-up synchronization one.
 */
package com.dratevex.mobile.android.Transaction;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.DatabaseManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.UserManager;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.User;
import com.dratevex.mobile.android.Model.UserLocationInformation;
import com.dratevex.mobile.android.R;

public class UserLocationChangeTransaction extends Transaction {

	private User user;
	/**
	 * The coordinates are boxed Float values and are passed on as they are, without range or null
	 * checks.
	 */
	private Float latitude;
	private Float longitude;

	public UserLocationChangeTransaction(User user, Float latitude, Float longitude) {
		super();
		this.user = user;
		this.latitude = latitude;
		this.longitude = longitude;
        setCriticalErrorMessage(ContextManager.getApplicationContext().getResources().getString(R.string.set_location_error_message));
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void commit() {
		NotifyHandlerGeneric<User> callbackHandler = new NotifyHandlerGeneric<User>() {
			@Override
			public void notifyHandlerOnSuccess(User notification) {
				// The returned user replaces the local one, so any coordinates the server
				// normalised win over the locally set values.
				user = notification;
				UserManager.setCurrentUser(user);
                DatabaseManager.storeUser(user);
                // The flag below is never altered, so success is always reported as true.
                PersistentManager.successNotification(UserLocationChangeTransaction.this, isTransactionSuccessful);
			}

			@Override
			public void notifyHandlerOnFailure(boolean wasCancelled) {
				PersistentManager.successNotification(UserLocationChangeTransaction.this, false);
			}
		};
		// The local user is updated before the request is sent and keeps these values whatever the
		// request's outcome.
		user.setLongitude(longitude);
		user.setLatitude(latitude);
		UserLocationInformation locationUpdate = new UserLocationInformation();
		locationUpdate.setLongitude(longitude);
		locationUpdate.setLatitude(latitude);
		// Only the two coordinates go in the request object; the user object itself is not sent.
		CommunicationManager.userLocationUpdate(callbackHandler, locationUpdate);
	}
	
	private boolean isTransactionSuccessful = true;
}
