/*
 * Registers the device for push messages and turns a received push into the care details page of
 * its plant. registerToGoogle checks Play Services: the three recoverable statuses show an error
 * dialog once, other failures set both preference flags without registering, and success starts
 * DratevexRegistrationIntentService. registerToDratevex sends the ID to the server and marks
 * registration complete on success. handlePushNotification stores the plant ID and task name in
 * static fields, rebuilds the managers and the user, and runs PreparePendingTask, which selects
 * the plant, sets isPushNotificationAvailable and clears the system notification. A later
 * processPushNotification call runs ShowPendingTask, which opens the care fragment and chains
 * ShowDetailOfPendingTask to select the row for the task.
 */
package com.dratevex.mobile.android.Managers;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.dratevex.mobile.android.DratevexRegistrationIntentService;
import com.dratevex.mobile.android.Model.GcmDevice;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.R;
import com.dratevex.mobile.android.UI.Garden.GardenCareFragment;
import com.dratevex.mobile.android.UI.WelcomeFragment;

import java.util.List;

public class PushNotificationManager {

    /**
     * Set only by PreparePendingTask when the plant was found, and cleared by
     * processPushNotification and ShowDetailOfPendingTask.
     */
    private static boolean isPushNotificationAvailable = false;
    /**
     * Together with taskName, holds the latest notification's plant and task until the pending
     * tasks read them; a second notification overwrites both. A plantId of 0 makes
     * PreparePendingTask skip the search.
     */
    private static int plantId;
    private static String taskName;
    /**
     * clearNotification removes only a system notification posted under this ID.
     */
    public static final int NOTIFICATION_ID = 1;

    /**
     * Registration is marked complete only when the server confirms the ID.
     */
    public static void registerToDratevex(String registerId) {
        // notify server about own registration ID
        NotifyHandlerGeneric<Void> callbackHandler = new NotifyHandlerGeneric<Void>() {


            @Override
            public void notifyHandlerOnFailure(boolean connectionWasExpectedlyAborted) {

            }

            @Override
            public void notifyHandlerOnSuccess(Void notification) {
                registeringCompleted();
            }

        };

        GcmDevice gcmDevice = new GcmDevice();
        gcmDevice.setRegistrationId(registerId);
        CommunicationManager.gcmDevice(callbackHandler, gcmDevice);
    }

    public static void registerToGoogle(Context context) {
        // Check device for Play Services APK.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Only these three statuses take the dialog path; every other non-success status falls to
        // the branch below.
        if (status == ConnectionResult.SERVICE_MISSING || status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || status == ConnectionResult.SERVICE_DISABLED) {
            // recoverable error: show the error dialog only once
            if (isGooglePlayServicesChecked()) {
                // Once the dialog has been offered, a later call records registration as complete
                // without registering.
                registeringCompleted();
            } else {
                FragmentActivity activity = ContextManager.getFragmentActivity();
                // Without an activity no dialog can be shown; the check then waits for a later
                // registration.
                if (activity == null) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The status and the activity are read again when the runnable runs on the
                        // UI thread, not captured from this call.
                        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(GooglePlayServicesUtil.isGooglePlayServicesAvailable(ContextManager.getApplicationContext()),
                                ContextManager.getFragmentActivity(), PersistentManager.REQUEST_CODE_GOOGLE_SERVICES);
                        errorDialog.show();
                    }

                });
                // The checked flag is written as soon as the dialog is posted, not when the user
                // closes it.
                googlePlayServicesChecked();
            }
        } else {
            if (status != ConnectionResult.SUCCESS) {
                // An unrecoverable status records both flags at once, treating registration as
                // finished without an ID.
                googlePlayServicesChecked();
                registeringCompleted();
            } else {
                // start intent to get registration id
                FragmentActivity activity = ContextManager.getFragmentActivity();
                if (activity != null) {
                    Intent registerIntent = new Intent(activity,
                            DratevexRegistrationIntentService.class);

                    // The registration flag is not set here. It is set only when the server
                    // accepts the ID in registerToDratevex.
                    activity.startService(registerIntent);
                }

            }
        }
    }

    public static void unregisterToDratevex(Context context, String registrationId) {

    }

    /**
     * Order matters: setupManagers creates the queue, the task list and the database before the
     * user is restored and loaded. PreparePendingTask is started last because its plant lookup
     * goes through the current user.
     */
    public static void handlePushNotification(int plantId, String taskName) {
        PushNotificationManager.plantId = plantId;
        PushNotificationManager.taskName = taskName;

        PersistentManager.setupManagers();

        UserManager.setLastUserAsCurrentUser();
        // load user from file
        UserManager.loadUser();
        FragmentInstantiationManager.newFragment(WelcomeFragment.class.getName(), false, false);
        // The four condition constants are ORed into one mask that is passed to
        // showGardenIfPrepared.
        UserInterfaceManager.showGardenIfPrepared(UserInterfaceManager.START_SCREEN_PROCESSED_CONDITION
                | UserInterfaceManager.PLANT_TYPES_DOWNLOADED_CONDITION
                | UserInterfaceManager.DATA_BASE_PREPARED_CONDITION
                | UserInterfaceManager.USER_LOADED_CONDITION);
        PreparePendingTask task = new PreparePendingTask();
        task.execute();
    }

    // opens the care details of the plant prepared from the push notification, if one is available
    public static void processPushNotification() {
        // The flag is set only when PreparePendingTask found the plant, and it is cleared here,
        // before any garden page calls again, so this acts at most once per notification.
        if (isPushNotificationAvailable) {
            isPushNotificationAvailable = false;
            ShowPendingTask task = new ShowPendingTask();
            task.execute();

        }

    }

    /**
     * Removes the system notification and resets the persisted pending flag; both steps need
     * ContextManager's application context.
     */
    private static void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) ContextManager.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
        setIsPushNotificationPending(false);
    }


    private static void googlePlayServicesChecked() {
        // Stored in its own file and key, separate from the registration success flag.
        PreferenceManager.editBooleanPreference(R.string.google_play_services_file_name,
                R.string.google_play_services_value_name, true);

    }

    private static boolean isGooglePlayServicesChecked() {
        return PreferenceManager.getBooleanPreference(
                R.string.google_play_services_file_name,
                R.string.google_play_services_value_name, false);
    }

    public static void registeringCompleted() {
        PreferenceManager.editBooleanPreference(
                R.string.gcm_registration_success_file_name,
                R.string.gcm_registration_success_value_name, true);
    }

    /**
     * Takes an explicit Context and reads the preferences directly, so it works even when
     * ContextManager holds no application context.
     */
    public static boolean pushNotificationIsPending(Context context) {
        Resources resources = context.getResources();
        String fileNameString = resources.getString(R.string.push_notification_pending_file_name);
        String valueNameString = resources.getString(R.string.push_notification_pending_value_name);

        SharedPreferences preferenceFile = context.getSharedPreferences(fileNameString, Context.MODE_PRIVATE);
        return preferenceFile.getBoolean(valueNameString, false);
    }


    public static void notifyPushNotification(Context context) {
            // Only records the pending flag; it posts no system notification itself.
            PushNotificationManager.setIsPushNotificationPending(true,context);
    }
    private static void setIsPushNotificationPending(boolean isPushNotificationPending){
            PushNotificationManager.setIsPushNotificationPending(isPushNotificationPending, ContextManager.getApplicationContext());
    }

    @SuppressLint("CommitPrefEdits")
    private static void setIsPushNotificationPending(boolean isPushNotificationPending, Context context) {
        Resources resources = context.getResources();
        String pendingFileName = resources.getString(R.string.push_notification_pending_file_name);
        String pendingValueName = resources.getString(R.string.push_notification_pending_value_name);

        SharedPreferences preferenceFile = context.getSharedPreferences(pendingFileName, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferenceFile.edit();
        editor.putBoolean(pendingValueName, isPushNotificationPending);
        // commit stores the value synchronously, so pushNotificationIsPending sees it right after.
        editor.commit();
    }


    /**
     * doInBackground is empty, so the task only defers onPostExecute to a later turn of the main
     * thread. Registering the task lets cancelAllRunningAsynchronousTasks cancel it, and then
     * onPostExecute does not run.
     */
    private static class ShowPendingTask extends AsyncTask<Void, Void, Void> {

        public ShowPendingTask() {

            PersistentManager.addRunningTask(this);

        }


        @Override
        protected Void doInBackground(Void... values) {
            return null;
        }

        @Override
        protected void onPostExecute(Void results) {
            PersistentManager.removeRunningTask(this);


            Resources resources = ContextManager.getApplicationContext().getResources();
            // Relies on the plant that PreparePendingTask made selected; its name is passed along
            // with the fragment class name.
            UserInterfaceManager.replaceCurrentFragment(GardenCareFragment.class.getName(), UserInterfaceManager.getSelectedPlant().getName());
            // map the task name to the row of the care details
            int taskRowNumber = 0;
            // Example: a task name equal to the misted resource string gives row 1, and the light
            // string gives row 4. The watering name and both calibration names give row 0, as does
            // any name that matches none of the strings.
            if (taskName.equals(resources.getString(R.string.task_name_watered)) ||
                    taskName.equals(resources.getString(R.string.task_name_calibration)) ||
                    taskName.equals(resources.getString(R.string.task_name_calibration_check))) {
                taskRowNumber = 0;
            } else if (taskName.equals(resources.getString(R.string.task_name_misted))) {
                taskRowNumber = 1;
            } else if (taskName.equals(resources.getString(R.string.task_name_fertilized))) {
                taskRowNumber = 2;
            } else if (taskName.equals(resources.getString(R.string.task_name_temperature))) {
                taskRowNumber = 3;
            } else if (taskName.equals(resources.getString(R.string.task_name_light))) {
                taskRowNumber = 4;
            }

            // The row is applied from a second task, in a later main-thread turn than the fragment
            // replacement above.
            ShowDetailOfPendingTask showDetailOfPending = new ShowDetailOfPendingTask(taskRowNumber);
            showDetailOfPending.execute();

        }

    }

    private static class ShowDetailOfPendingTask extends AsyncTask<Void, Void, Void> {
        private int rowNumber;

        public ShowDetailOfPendingTask(int rowNumber) {

            this.rowNumber = rowNumber;

            PersistentManager.addRunningTask(this);

        }

        @Override
        protected Void doInBackground(Void... values) {
            return null;
        }

        @Override
        protected void onPostExecute(Void results) {
            PersistentManager.removeRunningTask(this);
            // The row is stored before the details fragment is notified and its page is selected.
            UserInterfaceManager.setCareRowNumber(rowNumber);
            UserInterfaceManager.notifyGardenCareDetailsFragment();
            UserInterfaceManager.selectGardenCareDetailsPage();
            // This is already false after processPushNotification; it is cleared again here.
            isPushNotificationAvailable = false;
        }

    }

    private static class PreparePendingTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it on
         * the main thread.
         */
        Plant selectedPlant;


        public PreparePendingTask() {

            PersistentManager.addRunningTask(this);

        }

        @Override
        protected Void doInBackground(Void... values) {
            selectedPlant = null;
            // A cancelled task or a plantId of 0 skips the search and leaves selectedPlant null.
            if (!isCancelled() && plantId != 0) {
                // find the plant the notification refers to
                List<Plant> plants = PersistentManager.getPlants();
                for (Plant plant : plants) {
                    // The first plant whose ID matches wins.
                    if (plant.getId() == plantId) {
                        selectedPlant = plant;
                        break;
                    }
                }
                if (selectedPlant != null) {
                    // The selected plant and its icon bitmap are set on the background thread,
                    // before ShowPendingTask reads them.
                    UserInterfaceManager.setSelectedPlant(selectedPlant);
                    UserInterfaceManager.setSelectedPlantIconBitmap();
                }


            }
            return null;
        }


        @Override
        protected void onPostExecute(Void results) {
            PersistentManager.removeRunningTask(this);
            // The flag is raised only for a found plant; the garden reload and the notification
            // clearing happen either way.
            if (selectedPlant != null) {
                isPushNotificationAvailable = true;
            }
            UserInterfaceManager.prepareOrReloadGarden();
            PushNotificationManager.clearNotification();

        }
    }
}
