/*
 * Registers a new account on the server and, on success, sets up the same per-user state as login.
 * The email and password are written onto the given user, which is sent as the request body. The
 * success handler makes the returned user current, clears the plant UI state, initialises
 * occupation defaults, stores the user and loads plants. It then shows the garden, queues a
 * start-up garden update, saves the access token and records analytics counts. Unlike login, it
 * neither resets the push-registration flag nor registers for push messages.
 */
package com.dratevex.mobile.android.Transaction;

import android.util.Pair;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.DatabaseManager;
import com.dratevex.mobile.android.Managers.EventTrackingManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.PreferenceManager;
import com.dratevex.mobile.android.Managers.TabManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Managers.UserManager;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.User;
import com.dratevex.mobile.android.R;
import com.dratevex.mobile.android.UI.Garden.PlantRepositoriesFragment;

public class UserRegisterTransaction extends Transaction {

	private User user;
	private String email;
	private String password;

	public UserRegisterTransaction(User user, String email, String password) {
		super();
		this.user = user;
		this.email = email;
		this.password = password;
        setErrorMessage(ContextManager.getApplicationContext().getResources().getString(R.string.register_error_message));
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
                // User data handling
				user = notification;
				// Must come first, since the access token read below goes through
				// UserManager.getCurrentUser().
				UserManager.setCurrentUser(user);
                // Clear plants, clear plant images and set addPosition
                UserInterfaceManager.clearPlants(user);
                UserInterfaceManager.clearPlantImages(user);
                UserInterfaceManager.setAddPosition(new Pair<>(0, -1));
                // A static field, reset to 0 so the new account does not inherit an earlier paging
                // position.
                PlantRepositoriesFragment.lastPage = 0;
                // Occupation default values calculation
                PersistentManager.initializeOccupation(user);
                // Store the user in the database
                DatabaseManager.storeUser(user);
				// Load users plants from database
				PersistentManager.loadPlants();
				// Show garden
				UserInterfaceManager.prepareOrReloadGarden();
                // Add a start up synchronization to Persistent Manager
                Transaction updateGardenTransaction = new UpdateGardenTransaction(true);
				// The garden update is queued through PersistentManager, not committed here.
				PersistentManager.updateChange(updateGardenTransaction);
                TabManager.showMyGardenTab();
                // Fire progress bar
                UserInterfaceManager.showProgressDialogPlants();
                // Set last user SAT value
                PreferenceManager.editStringPreference(R.string.last_user_sat_file_name, R.string.last_user_sat_value_name, UserManager.getCurrentUser().getSingleAccessToken());
                // Event tracking dimension values
                EventTrackingManager.setSensorCountDimension(PersistentManager.countPlantsWithAssociatedDevice());
                // The counts are taken after loadPlants, so they describe the new account's loaded
                // plants.
                EventTrackingManager.setPlantCountDimension(PersistentManager.getPlants().size());
                PersistentManager.successNotification(UserRegisterTransaction.this, isTransactionSuccessful);
			}

			@Override
			public void notifyHandlerOnFailure(boolean wasCancelled) {
				PersistentManager.successNotification(UserRegisterTransaction.this, false);
			}
		};
		// The caller's user is mutated and sent as the whole registration body.
		user.setEmail(email);
		user.setPassword(password);
		CommunicationManager.userRegister(callbackHandler, user);
	}
	
	/**
	 * This flag is never changed, so a successful registration is always reported as true.
	 */
	private boolean isTransactionSuccessful = true;
}
