package com.dratevex.mobile.android;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.DatabaseManager;
import com.dratevex.mobile.android.Managers.EventTrackingManager;
import com.dratevex.mobile.android.Managers.FragmentInstantiationManager;
import com.dratevex.mobile.android.Managers.NavigationManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.PushNotificationManager;
import com.dratevex.mobile.android.Managers.TabManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.Model.PlantPhoto;
import com.dratevex.mobile.android.Tasks.InitializationTask;
import com.dratevex.mobile.android.Tasks.PushNotificationTask;
import com.dratevex.mobile.android.Tasks.ReInitializationTask;
import com.dratevex.mobile.android.Transaction.SendPhotoTransaction;
import com.dratevex.mobile.android.UI.Garden.PlantRepositoriesFragment;
import com.dratevex.mobile.android.UI.WelcomeFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Main activity managing the basic functionality which is needed when running the application.
 */
public class DratevexMainActivity extends FragmentActivity {

    /**
     * Bundle key for whether the welcome screen had been processed when state was saved. onCreate
     * uses it to choose reinitialization over a fresh start.
     */
    private static final String IS_WELCOME_SCREEN_PROCESSED = "isWelcomeScreenProcessed";

    /**
     * Called when the activity is starting.
     *
     * Note that Activity.onResume() is called after onCreate and can be used to update your
     * users interface and request focus.
     * Any code which can be loaded in the background at the end of onCreate should be done
     * in onStart and onResume.
     *
     * @param savedInstanceState Contains your activities previous state if having restarted.
     * If the activity has never exists than savedInstanceState is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Start tracking.
        EventTrackingManager.initialize(getApplicationContext());

        getWindow().setBackgroundDrawableResource(R.color.dratevex_gray);

        // Hide actionBar.
        ActionBar actionBar = this.getActionBar();

        // getActionBar returns null when the theme has no action bar. All setup here is skipped
        // then, and onResume checks again before showing it.
        if (actionBar != null) {

            // Set a transparent logo.
            actionBar.setIcon(R.drawable.transparent_image);

            // Set title.
            actionBar.setTitle(this.getResources().getString(R.string.app_name));

            // Enable custom actionBar.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            // setDisplayOptions replaces all options with DISPLAY_SHOW_CUSTOM, so only this custom
            // view is shown, without the title or home icon.
            actionBar.setCustomView(R.layout.actionbar_custom_layout);

            // Hide actionBar during laying the application out.
            actionBar.hide();
        }

        // Only portrait and reverse portrait are allowed, chosen by the sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // The layout must be set before fragment_container is looked up at the end of this method.
        setContentView(R.layout.dratevex_main);

        // Set application context into the ContextManager class.
        ContextManager.setApplicationContext(getApplicationContext());

        // Set fragment activity into the ContextManager class.
        ContextManager.setFragmentActivity(this);

        // Retrieve and store the information of the current push notification if
        // it is pending.
        Intent intent = getIntent();

        // Without a notification the plant id defaults to 0 and the task name is null. The task
        // name is the string put by DratevexGcmListenerService.
        int plantId = intent.getIntExtra(getResources().getString(R.string.plant_id_extra), 0);
        String taskName = intent.getStringExtra(getResources().getString(R.string.task_type_extra));

        String isPushNotificationExtra = getResources().getString(R.string.is_push_notification_extra);
        // The push path needs both this flag and a pending push in PushNotificationManager.
        // Otherwise the restore or fresh-start path is taken.
        boolean isPushNotification = intent.getBooleanExtra(isPushNotificationExtra, false);

        // If this method is called due to a push notification.
        if (isPushNotification && PushNotificationManager.pushNotificationIsPending(this)) {

            // Execute the pushNotification task.
            new PushNotificationTask(plantId, taskName).execute();
        }

        // If the state has been saved after the welcome screen was processed.
        else if (savedInstanceState != null && savedInstanceState.getBoolean(IS_WELCOME_SCREEN_PROCESSED)) {

            // Execute the reinitialization task.
            new ReInitializationTask(savedInstanceState).execute();
        }

        // Otherwise start the application from scratch.
        else {

            // Execute the initialization task.
            new InitializationTask().execute();
        }

        // Sets the activity in ContextManager again once the view queue has run, after the tasks
        // started above.
        final Runnable afterShowAction = new Runnable() {
            /**
             * Executes the action after the fragment has been shown successfully.
             */
            @Override
            public void run() {

                ContextManager.setFragmentActivity(DratevexMainActivity.this);
            }
        };

        // post runs the action on the UI thread after onCreate returns and the container is
        // attached.
        findViewById(R.id.fragment_container).post(afterShowAction);
    }

    /**
     * Called after onRestoreInstanceState(Bundle), onRestart(), or onPause(), for your activity
     * to start interacting with the user.
     * This is a good place to begin animations, open exclusive-access devices (such as the camera),
     * etc.
     *
     * Keep in mind that onResume is not the best indicator that your activity is visible to the user;
     * a system window such as the keyguard may be in front.
     * Use onWindowFocusChanged(boolean) to know for certain that your activity is visible to the user
     * (for example, to resume a game).
     */
    @Override
    protected void onResume() {
        // The activity and context are set again on every resume, so ContextManager refers to this
        // instance after a recreation.
        super.onResume();

        // Set fragment activity into the ContextManager class.
        ContextManager.setFragmentActivity(this);

        // Set application context into the ContextManager class.
        ContextManager.setApplicationContext(getApplicationContext());

        // Notify the ContextManager class that the user has entered the app.
        ContextManager.setApplicationShown(true);

        // Get reference to the ActionBar.
        ActionBar actionBar = this.getActionBar();

        // Show the ActionBar after the application has been initialized successfully.

        if (actionBar != null) {
            // The action bar was hidden in onCreate and is shown only from here on.
            actionBar.show();
        }

        // The application is on the garden initialization process.
        if (FragmentInstantiationManager.isFragmentAttached(WelcomeFragment.class.getName()) &&
                UserInterfaceManager.isWelcomeScreenProcessed()) {

            // The welcome fragment is still attached while the welcome process is running, so the
            // garden list and tabs replace it.
            FragmentInstantiationManager.newFragment(PlantRepositoriesFragment.class.getName(), false);
            TabManager.showTabs();
        }

        // Tracked on every resume, so returning from the background also counts as a start.
        EventTrackingManager.trackEvent("Application", "Start");
    }

    /**
     * Called when you are no longer visible to the user.
     *
     * Store all data the user was working on and all other stuff that needs to be shutdown
     * down cleanly down in onStop.
     * But never save your activity state here!
     */
    @Override
    protected void onStop() {
        // Pairs with setApplicationShown(true) in onResume. Between onPause and onStop the flag is
        // still true.
        super.onStop();

        // Notify ContextManager that the application is not visible anymore.
        ContextManager.setApplicationShown(false);
    }

    /**
     * Called to retrieve per-instance state from an activity before being killed so
     * that the state can be restored in onCreate(Bundle) or onRestoreInstanceState(Bundle).
     *
     * @param outState The Bundle into which the activity should save its state
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Store the selected tab index.
        outState.putInt("tab_index", TabManager.getCurrentTabIndex());

        // Save the welcome screen process state.
        outState.putBoolean(IS_WELCOME_SCREEN_PROCESSED, UserInterfaceManager.isWelcomeScreenProcessed());

        // Any exception from the framework save is dropped. The tab index and welcome flag have
        // already been written to outState.
        try {
            super.onSaveInstanceState(outState);
        }
        catch (Exception e) {

            // Catch all kind of exceptions thrown while saving instance state.
        }
    }

    /**
     * Called before the activity is destroyed.
     * Before that all tasks are killed, the database manager is released and the image
     * loader is destroyed.
     */
    @Override
    protected void onDestroy() {

        // Cancel all running asynchronous tasks.
        PersistentManager.cancelAllRunningAsynchronousTasks();

        // Release the database helper when the application is closed.
        DatabaseManager.releaseDatabaseManager();

        // Reset the persistent data managers.
        PersistentManager.reset();

        // Destroy the image loader if it has been initialized.
        ImageLoader imageLoader = ImageLoader.getInstance();

        // The image loader is destroyed only if it was initialized, since the activity can be
        // destroyed before initialization finished.
        if (imageLoader.isInited()) {
            imageLoader.destroy();
        }

        // An IllegalStateException from the framework teardown is ignored, so the cleanup above is
        // not followed by a crash.
        try {
            super.onDestroy();
        }
        catch (IllegalStateException e) {
            // Just go on.
        }
    }

    /**
     * Handles actionBar events.
     *
     * @param item the selected item
     *
     * @return true if the event was handled successfully, false otherwise
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;


        // The home (up) button is handled by in-app navigation. All other items get the default
        // handling.
        switch (item.getItemId()) {
            case android.R.id.home:

                // Navigate to the parent node.
                NavigationManager.navigateUp();

                result = true;
                break;

            default:

                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Defines that method state on back button pressing.
     * A call to super will full the navigation.
     */
    @Override
    public void onBackPressed() {

        // Only when NavigationManager reports the event as unhandled does the default back action
        // close the activity.
        boolean navigationHandled = NavigationManager.navigateBack();

        if (!navigationHandled) {

            // Execute the super method in order to close the application.
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Request codes must match those passed to startActivityForResult. A picked photo is for
        // the selected plant; a Google services result registers with Google on success.
        switch(requestCode) {
            case PersistentManager.REQUEST_CODE_SELECT_PICTURE:
            {
                if (resultCode != RESULT_OK) {
                    return;
                }

                Uri selectedImageUri = data.getData();

                final String selectedImagePath = PersistentManager.getPicturePath(selectedImageUri);

                Plant selectedPlant = UserInterfaceManager.getSelectedPlant();

                PlantPhoto plantPhoto = new PlantPhoto();
                plantPhoto.setDataFileName(selectedImagePath);

                PlantPhoto[] plantPhotos = {plantPhoto};
                // This replaces the plant's photo array with the single new photo rather than
                // appending to it.
                selectedPlant.setPlantPhotos(plantPhotos);

                // The local file is shown at once, and the upload is queued as a
                // SendPhotoTransaction through PersistentManager.
                UserInterfaceManager.notifyGardenInfoDetailsFragmentShowPhoto(selectedImagePath);
                PersistentManager.updateChange(new SendPhotoTransaction(plantPhoto, selectedPlant));
                break;
            }
            case PersistentManager.REQUEST_CODE_GOOGLE_SERVICES:
            {
                if (resultCode != RESULT_OK) {
                    return;
                }

                PushNotificationManager.registerToGoogle(getApplicationContext());
                break;
            }
        }
    }

}
