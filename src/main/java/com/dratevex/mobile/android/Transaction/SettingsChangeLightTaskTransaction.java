/*
 * Changes the user's light-task notification setting. commit sends a fresh User carrying only the
 * requested on/off value through CommunicationManager.userSettingsUpdate, and an anonymous
 * callback handles the reply. On success the user returned by the server is stored, and it
 * replaces the current user only when storing worked. The garden is then reloaded either way, and
 * the store result goes to PersistentManager.successNotification. A failure reply reports false.
 * The transaction is always ready, and its error message is non-critical.
 */
package com.dratevex.mobile.android.Transaction;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.DatabaseManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Managers.UserManager;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.User;
import com.dratevex.mobile.android.R;

//=======================================================================
// - SettingsChangeLightTaskTransaction
// Instance of transaction class for changing the sensor care action
// notification settings of the light task
//=======================================================================
public class SettingsChangeLightTaskTransaction extends Transaction {

    /**
     * Set from DatabaseManager.storeUser on each success reply, so the value reported is always
     * the latest store result.
     */
    private boolean isTransactionSuccessful = true;
    private boolean pnLightOn;

    //------------------------------------------------------------------------
    // + isReady
    //------------------------------------------------------------------------
    @Override
    public boolean isReady() {
        return (true);
    }

    //------------------------------------------------------------------------
    // + Constructor
    //------------------------------------------------------------------------
    public SettingsChangeLightTaskTransaction(boolean pnLightOn) {
        this.pnLightOn = pnLightOn;

        setErrorMessage(ContextManager.getApplicationContext().getResources().
                getString(R.string.settings_change_transaction_error_message));
    }

    //------------------------------------------------------------------------
    // + commit
    //------------------------------------------------------------------------
    @Override
    public void commit() {
        NotifyHandlerGeneric<User> callbackHandler = new NotifyHandlerGeneric<User>() {
            @Override
            public void notifyHandlerOnSuccess(User user) {
                isTransactionSuccessful = DatabaseManager.storeUser(user);
                if (isTransactionSuccessful) {
                    // Skipped when storing fails, so the in-memory current user only moves to the
                    // server's user once it has been saved locally.
                    UserManager.setCurrentUser(user);
                }
                // Runs whether or not the store succeeded, before the outcome is reported.
                UserInterfaceManager.prepareOrReloadGarden();
                PersistentManager.successNotification(SettingsChangeLightTaskTransaction.this, isTransactionSuccessful);
            }

            @Override
            public void notifyHandlerOnFailure(boolean userRequest) {
                PersistentManager.successNotification(SettingsChangeLightTaskTransaction.this, false);
            }
        };

        // Only the changed setting is sent to the server
        User user = new User();
        user.setNotificationTaskLightOn(pnLightOn);

        CommunicationManager.userSettingsUpdate(callbackHandler, user);
    }
}
