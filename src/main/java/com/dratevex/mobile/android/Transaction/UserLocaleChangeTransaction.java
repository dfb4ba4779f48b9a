/*
 * Sends a new locale for the user to the server and, when the server answers, adopts the returned
 * user as the current one and saves it in the database. The locale is applied to the local user
 * object as soon as commit runs. The request itself carries a separate, fresh User that holds only
 * the locale. Success is always reported as true; a failed request reports false.
 */
package com.dratevex.mobile.android.Transaction;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.DatabaseManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.UserManager;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.User;
import com.dratevex.mobile.android.R;

public class UserLocaleChangeTransaction extends Transaction {

	private User user;
	private String locale;

	public UserLocaleChangeTransaction(User user, String locale) {
		super();
		this.user = user;
		this.locale = locale;
        setCriticalErrorMessage(ContextManager.getApplicationContext().getResources().getString(R.string.start_up_synchronization_error_message));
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
				// The server's copy replaces the local one, so fields it returns take precedence
				// over the locally edited user.
				user = notification;
				UserManager.setCurrentUser(user);
                DatabaseManager.storeUser(user);
                // This flag is never changed in this class, so success is always reported as true.
                PersistentManager.successNotification(UserLocaleChangeTransaction.this, isTransactionSuccessful);
			}

			@Override
			public void notifyHandlerOnFailure(boolean wasCancelled) {
				PersistentManager.successNotification(UserLocaleChangeTransaction.this, false);
			}
		};
		// The caller's user object is changed before the request is sent, whatever the request's
		// outcome.
		user.setLocale(locale);
		// The request body is a new User with only the locale set, not the full local user.
		User userForJSONRequest = new User();
		userForJSONRequest.setLocale(locale);
        CommunicationManager.userUpdate(callbackHandler, userForJSONRequest);
	}
	
	private boolean isTransactionSuccessful = true;
}
