/*
 * Logs a user in with email, password and the device's Android ID, and on success resets all
 * per-user state for the returned account. The success handler runs in a fixed order. It sets the
 * new current user first, because later steps, including the saved access token, read it through
 * UserManager. It then clears the plant UI state, initialises the occupation defaults, registers
 * for push messages, stores the user and loads plants. Next it shows the garden and queues a
 * start-up garden update. Last, it records analytics counts from the loaded plants.
 */
package com.dratevex.mobile.android.Transaction;

import android.provider.Settings;
import android.util.Pair;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.DatabaseManager;
import com.dratevex.mobile.android.Managers.EventTrackingManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.PreferenceManager;
import com.dratevex.mobile.android.Managers.PushNotificationManager;
import com.dratevex.mobile.android.Managers.TabManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Managers.UserManager;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.User;
import com.dratevex.mobile.android.R;
import com.dratevex.mobile.android.UI.Garden.PlantRepositoriesFragment;

public class UserLoginTransaction extends Transaction {

	private User user;
	private String email;
	private String password;

	/**
	 * The user passed in is replaced by the server's user on success; email and password are only
	 * forwarded to the login request.
	 */
	public UserLoginTransaction(User user, String email, String password) {
		super();
		this.user = user;
		this.email = email;
		this.password = password;
        // A plain error message is set here, not a critical one as in the synchronization
        // transactions.
        setErrorMessage(ContextManager.getApplicationContext().getResources().getString(R.string.login_error_message));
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
                // Set internal bit for GCM registration success to false for new user
                PreferenceManager.editBooleanPreference(R.string.gcm_registration_success_file_name, R.string.gcm_registration_success_value_name, false);
                // User data handling
				user = notification;
				// Must stay before the clears and the token read below, which use the new current
				// user.
				UserManager.setCurrentUser(user);
                // Clear plants, clear plant images and set addPosition
                UserInterfaceManager.clearPlants(user);
                UserInterfaceManager.clearPlantImages(user);
                UserInterfaceManager.setAddPosition(new Pair<>(0, -1));
                // A static field shared across sessions, reset to 0 so a new login does not
                // inherit the previous paging position.
                PlantRepositoriesFragment.lastPage = 0;
                // Occupation default values calculation
                PersistentManager.initializeOccupation(user);
                // Register at Google and store the user in the database
                PushNotificationManager.registerToGoogle(ContextManager.getApplicationContext());
                // The user is stored before loadPlants runs, which then loads plants for the newly
                // stored user.
                DatabaseManager.storeUser(user);
				// Load users plants from database
				PersistentManager.loadPlants();
				// Show garden
				UserInterfaceManager.prepareOrReloadGarden();
                // Add a start up synchronization to Persistent Manager
                Transaction updateGardenTransaction = new UpdateGardenTransaction(true);
				// The UpdateGardenTransaction is queued through PersistentManager, not committed
				// here.
				PersistentManager.updateChange(updateGardenTransaction);
                TabManager.showMyGardenTab();
                // Fire progress bar
                UserInterfaceManager.showProgressDialogPlants();
                // Set last user SAT value
                PreferenceManager.editStringPreference(R.string.last_user_sat_file_name, R.string.last_user_sat_value_name, UserManager.getCurrentUser().getSingleAccessToken());
                // Event tracking dimension values
                EventTrackingManager.setSensorCountDimension(PersistentManager.countPlantsWithAssociatedDevice());
                // Both counts are taken after loadPlants, so they reflect the plants loaded for
                // this user.
                EventTrackingManager.setPlantCountDimension(PersistentManager.getPlants().size());
				PersistentManager.successNotification(UserLoginTransaction.this, isTransactionSuccessful);
			}

			@Override
			public void notifyHandlerOnFailure(boolean wasCancelled) {
				PersistentManager.successNotification(UserLoginTransaction.this, false);
			}
		};
        // Get Android ID for login
        String androidId = Settings.Secure.getString(ContextManager.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		CommunicationManager.userLogin(callbackHandler, email, password, androidId);
	}
	
	/**
	 * This flag never changes, so a successful login is always reported as true.
	 */
	private boolean isTransactionSuccessful = true;
}
