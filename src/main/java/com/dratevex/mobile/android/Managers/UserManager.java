/*
 * Keeps one current user in static state and decides at launch whether to restore a stored user or
 * register a new one. loadUser runs UserInitializationTask in the background. With no local users,
 * it builds device credentials and registers an interim user with the server. Otherwise it
 * restores the last user by stored access token, or falls back to the first local one, queues
 * locale, plant type and garden updates, and refreshes the user from the server. setCurrentUser
 * also passes the user's tracking id to event tracking.
 */
package com.dratevex.mobile.android.Managers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.provider.Settings;

import com.dratevex.mobile.android.DratevexMainActivity;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.User;
import com.dratevex.mobile.android.R;
import com.dratevex.mobile.android.Transaction.UpdateGardenTransaction;
import com.dratevex.mobile.android.Transaction.UpdatePlantTypesTransaction;
import com.dratevex.mobile.android.Transaction.UserLocaleChangeTransaction;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class UserManager {
    /**
     * Null until a user is restored or created.
     */
    private static User currentUser;

    public static List<User> getLocalUsers() {
        return DatabaseManager.getLocalUsers();
    }

    /**
     * Does nothing when no application context is available, because createUserCredentials then
     * returns null.
     */
    public static void createNewInterimUser() {
        User newUser = createUserCredentials();

        // if system credentials are there, so do the registration at server
        if (newUser != null) {
            // The unregistered user is made current at once, without telling event tracking, and
            // the server's copy replaces it on success.
            currentUser = newUser;

            NotifyHandlerGeneric<User> createNewUser = new NotifyHandlerGeneric<User>() {
                @Override
                public void notifyHandlerOnSuccess(User responseUser) {
                    // On success the server's user is made current, its plant data is reset and it
                    // is stored. Plant type and full garden updates are then queued, push
                    // messaging is registered, and the user's single access token is saved so
                    // setLastUserAsCurrentUser picks this user at the next launch.
                    setCurrentUser(responseUser);
                    UserInterfaceManager.clearPlants(currentUser);
                    UserInterfaceManager.clearPlantImages(currentUser);
                    PersistentManager.initializeOccupation(currentUser);

                    // sync user object from server-response and save it to database
                    DatabaseManager.storeUser(responseUser);

                    // execute update plant types
                    UpdatePlantTypesTransaction updatePlantTypesTransaction = new
                            UpdatePlantTypesTransaction();
                    PersistentManager.updateChange(updatePlantTypesTransaction);

                    // execute whole update
                    UpdateGardenTransaction updateGardenTransaction = new UpdateGardenTransaction();
                    PersistentManager.updateChange(updateGardenTransaction);

                    // Register for GCM.
                    PushNotificationManager.registerToGoogle(ContextManager.
                            getApplicationContext());

                    PreferenceManager.editStringPreference(R.string.last_user_sat_file_name,
                            R.string.last_user_sat_value_name,
                            currentUser.getSingleAccessToken());
                }

                @Override
                public void notifyHandlerOnFailure(boolean wasCancelled) {
                    // Closing the error dialog finishes the main activity if the application
                    // context is one, and otherwise finishes the current fragment activity.
                    DialogInterface.OnClickListener onClickCloseDialogListener =
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                    Context context = ContextManager.getApplicationContext();

                                    if (context != null && context instanceof DratevexMainActivity) {
                                        ((DratevexMainActivity)context).finish();
                                    } else {
                                        Activity activity = ContextManager.getFragmentActivity();

                                        if (activity != null) {
                                            activity.finish();
                                        }
                                    }
                                }
                            };
                    // The message depends on connectivity: with a connected active network the
                    // service is reported as unavailable, otherwise the missing connection is
                    // reported.
                    boolean isOnline = false;

                    Context context = ContextManager.getApplicationContext();
                    ConnectivityManager connectivityManager = (ConnectivityManager)
                            context.getSystemService(Context.CONNECTIVITY_SERVICE);

                    if (connectivityManager.getActiveNetworkInfo() != null &&
                            connectivityManager.getActiveNetworkInfo().isConnected()) {
                        isOnline = true;
                    }

                    String text;

                    if (isOnline) {
                        text = context.getResources().
                                getString(R.string.service_unavailable_error_message);
                    } else {
                        text = context.getResources().
                                getString(R.string.no_internet_connection_error_message);
                    }

                    String buttonText = NotificationManager.getOkText();
                    NotificationManager.showNotification(text, buttonText, "",
                            onClickCloseDialogListener, null, false);
                }
            };

            // Registration is asynchronous, and one of the two handler methods above runs when the
            // server answers.
            CommunicationManager.userRegisterInterim(createNewUser, newUser);
        }
    }

    /**
     * Fetches the user from the server, stores the reply and reloads the garden. A failure is
     * ignored, so the local copy stays current. The request is posted to the fragment activity's
     * UI thread.
     */
    public static void updateCurrentUser() {
        final NotifyHandlerGeneric<User> updateCurrentUser = new NotifyHandlerGeneric<User>() {
            @Override
            public void notifyHandlerOnSuccess(User responseUser) {
                setCurrentUser(responseUser);
                DatabaseManager.storeUser(responseUser);

                UserInterfaceManager.prepareOrReloadGarden();
            }

            @Override
            public void notifyHandlerOnFailure(boolean wasCancelled) {
            }
        };

        ContextManager.getFragmentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommunicationManager.userShow(updateCurrentUser);
            }
        });
    }

    /**
     * The credentials are the device's Android id and a random 32-character hex password, which is
     * a UUID with its four dashes removed. The default language and time zone id are added.
     * Returns null when no application context is available.
     */
    private static User createUserCredentials() {
        User newUser = new User(true);

        if (ContextManager.getApplicationContext() == null) {
            newUser = null;
        } else {
            // security credential one is the device-udid
            String androidId = Settings.Secure.getString(
                    ContextManager.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            newUser.setDeviceUdid(androidId);

            // security credential two is the password.
            String password = UUID.randomUUID().toString().replaceAll("-", "");
            newUser.setPassword(password);

            // add locale
            String locale = Locale.getDefault().getLanguage();
            newUser.setLocale(locale);

            // add time-zone
            String timeZone = TimeZone.getDefault().getID();
            newUser.setTimeZone(timeZone);
        }

        return newUser;
    }

    public static void loadUser() {
        final UserInitializationTask initializationTask = new UserInitializationTask();
        initializationTask.execute();
    }

    public static User getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(User currentUser) {
        UserManager.currentUser = currentUser;
        EventTrackingManager.setUserId((currentUser == null) ? null : currentUser.getTrackingId());
    }

    /**
     * An empty stored token means no user was saved, and the current user is left unchanged.
     */
    public static void setLastUserAsCurrentUser() {
        final String sat = PreferenceManager.getStringPreference(R.string.last_user_sat_file_name,
                R.string.last_user_sat_value_name, "");

        if (!sat.equals("")) {
            setCurrentUser(DatabaseManager.getLocalUser(sat));
        }
    }

    /**
     * The task registers itself as a running task when constructed and removes itself in
     * onPostExecute.
     */
    private static class UserInitializationTask extends AsyncTask<Void, Void, Void> {
        private UserInitializationTask() {
            PersistentManager.addRunningTask(this);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A task that is cancelled before this point skips all loading and the launch event.
            if (!isCancelled()) {
                List<User> localUsers = getLocalUsers();

                if (localUsers == null || localUsers.size() == 0) {
                    createNewInterimUser();
                } else {
                    setLastUserAsCurrentUser();

                    // Falls back to the first local user when the stored token selected none.
                    if (currentUser == null) {
                        setCurrentUser(localUsers.get(0));
                    }

                    UserInterfaceManager.clearPlants(currentUser);
                    UserInterfaceManager.clearPlantImages(currentUser);
                    PersistentManager.initializeOccupation(currentUser);

                    // Create and add change for user locale change.
                    String userLocale = currentUser.getLocale();
                    String systemLocale = Locale.getDefault().getLanguage();

                    // When the system language has changed since the user was stored, a change is
                    // queued that sets the user's locale to the system language.
                    if (!userLocale.equals(systemLocale)) {
                        UserLocaleChangeTransaction localeChangeTransaction = new
                                UserLocaleChangeTransaction(currentUser, systemLocale);
                        PersistentManager.updateChange(localeChangeTransaction);
                    }

                    // Add change for plant types update.
                    UpdatePlantTypesTransaction updatePlantTypesTransaction = new
                            UpdatePlantTypesTransaction();
                    PersistentManager.updateChange(updatePlantTypesTransaction);

                    // This only posts the server refresh to the UI thread, so the garden update
                    // below is queued without waiting for the reply.
                    updateCurrentUser();

                    UpdateGardenTransaction updateGardenTransaction = new UpdateGardenTransaction();
                    PersistentManager.updateChange(updateGardenTransaction);

                    boolean isSuccessfullyRegistered = PreferenceManager.getBooleanPreference(
                            R.string.gcm_registration_success_file_name,
                            R.string.gcm_registration_success_value_name,
                            false);

                    // Push registration is attempted at every launch until the success preference
                    // is stored as true.
                    if (!isSuccessfullyRegistered) {
                        PushNotificationManager.registerToGoogle(ContextManager.
                                getApplicationContext());
                    }
                }

                EventTrackingManager.trackEvent("Application", "Launch");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs once background loading ends, even while the registration of a new interim user
            // may still be waiting for the server.
            PersistentManager.removeRunningTask(this);
            UserInterfaceManager.showGardenIfPrepared(UserInterfaceManager.USER_LOADED_CONDITION);
        }
    }
}
