/*
 * Changes the user's preferred notification time. commit creates a User holding only the given
 * Date and sends it through CommunicationManager.userSettingsUpdate with an anonymous callback. On
 * a success reply the callback stores the returned user, and makes it current only when the store
 * succeeded. It then reloads the garden whatever the store result and reports that result to
 * PersistentManager.successNotification. On a failure reply it reports false. The transaction is
 * always ready, and its constructor sets a non-critical error message.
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

import java.util.Date;

//=======================================================================
// - SettingsChangePreferredTimeTransaction
// Instance of transaction class for changing the sensor care action
// notification settings for the preferred time
//=======================================================================
public class SettingsChangePreferredTimeTransaction extends Transaction {

    private boolean isTransactionSuccessful = true;
    /**
     * Holds the caller's Date object itself, not a copy, so changes the caller makes to that
     * object before commit are what gets sent.
     */
    private Date pnPreferredTime;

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
    public SettingsChangePreferredTimeTransaction(Date pnPreferredTime) {
        this.pnPreferredTime = pnPreferredTime;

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
                // The success report carries this store result, overwriting the field's initial
                // true.
                isTransactionSuccessful = DatabaseManager.storeUser(user);
                if (isTransactionSuccessful) {
                    // Only a stored user becomes current; if storing fails, the previous current
                    // user remains and false is reported.
                    UserManager.setCurrentUser(user);
                }
                // Reloads the garden on both store outcomes, before the result is reported.
                UserInterfaceManager.prepareOrReloadGarden();
                PersistentManager.successNotification(SettingsChangePreferredTimeTransaction.this, isTransactionSuccessful);
            }

            @Override
            public void notifyHandlerOnFailure(boolean userRequest) {
                PersistentManager.successNotification(SettingsChangePreferredTimeTransaction.this, false);
            }
        };

        // Only the changed setting is sent to the server
        User user = new User();
        user.setNotificationPreferredTime(pnPreferredTime);

        CommunicationManager.userSettingsUpdate(callbackHandler, user);
    }
}
