/*
 * Starts the whole app through Robolectric's activity controller against the local server. The
 * tests cover fresh and returning starts, a state-saving recreate, tab, back and up navigation,
 * push registration and token refresh, a start with the server down, and a push notification that
 * opens a plant's care details. start() is the common entry: it builds the activity, then waits
 * for the welcome screen and the garden list. Because a test may build several activities, each
 * rebuild replaces both controller and activity, so later helpers read the new one.
 */
package com.dratevex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.DatabaseManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Managers.UserManager;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.Model.User;
import com.dratevex.mobile.android.UI.FeedbackFragment;
import com.dratevex.mobile.android.UI.PlantLibrary.PlantLibraryFragment;
import com.dratevex.mobile.android.UI.Settings.SettingsFragment;
import com.dratevex.mobile.android.UI.Settings.SettingsUserLoginFragment;
import com.dratevex.mobile.android.UI.Garden.GardenCareFragment;
import com.dratevex.mobile.android.UI.Garden.PlantRepositoriesFragment;
import com.dratevex.mobile.android.UI.WelcomeFragment;
import com.dratevex.server.DratevexServer;

import com.google.android.gms.iid.InstanceID;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

public class StartTest extends AppTestBase {

    @Test
    public void freshStartCreatesInterimUserAndOpensGarden() {
        start();
        // A fresh start must give four tabs, an interim user on the server, the plant type data in
        // the local database, and exactly one change log dialog.
        assertEquals(4, activity.getActionBar().getTabCount());
        assertTrue(serverUser(UserManager.getCurrentUser().getSingleAccessToken()).get("interim").asBoolean());
        assertNotNull(DatabaseManager.getPlantType(29));
        assertEquals(1, changeLogsShown());
    }

    @Test
    public void returningStartRestoresUserAndRefreshesGarden() {
        start();
        int userId = UserManager.getCurrentUser().getId();
        // The server's user count before the restart, used to show that the second start registers
        // nobody new.
        int users = DratevexServer.state().get("users").size();
        // Added on the server only, so its arrival in the local database shows that the second
        // start refreshed the garden.
        addPlantOnServer("Fern");
        // The activity is torn down fully and queued work is drained before the next start builds
        // a new one.
        controller.pause().stop().destroy();
        idle();
        start();
        waitUntil(() -> DatabaseManager.getLocalPlants().size() == 1);
        assertEquals("Fern", PersistentManager.getPlants().get(0).getName());
        assertEquals(userId, UserManager.getCurrentUser().getId());
        assertEquals(users, DratevexServer.state().get("users").size());
        // Shown dialogs accumulate over the whole test, so a count of one means the second start
        // did not show the change log again.
        assertEquals(1, changeLogsShown());
    }

    @Test
    public void restartFromSavedStateReturnsToSavedTabAndUser() {
        // The second start reloads the database from the assets once, in the background, and
        // ReInitializationTask reads users on the main thread without waiting for it; the restart
        // here comes after that reload.
        start();
        controller.pause().stop().destroy();
        idle();
        start();
        User account = new User(false);
        account.setEmail("ann@example.org");
        account.setPassword("secret1");
        // Registered straight through CommunicationManager with its result ignored; the server
        // state is polled instead.
        CommunicationManager.userRegister(ignore(), account);
        waitUntil(() -> serverUser("ann@example.org") != null);
        tab(3, SettingsFragment.class);
        // Logs in through the Settings login form so the app switches to the new account.
        view(R.id.settingsLoginButton).performClick();
        ((EditText) view(R.id.userLoginEmailEditText)).setText("ann@example.org");
        ((EditText) view(R.id.userLoginPasswordEditText)).setText("secret1");
        view(R.id.userLoginButton).performClick();
        waitUntil(() -> "ann@example.org".equals(UserManager.getCurrentUser().getEmail()));
        // Settings is selected again before recreating, so the saved state names tab 3.
        tab(3, SettingsFragment.class);
        // recreate saves state and builds a new activity instance, so the field must point at that
        // instance before any views are read.
        controller.recreate();
        activity = controller.get();
        // The restored activity must come back to Settings with the logged-in account as current.
        waitUntil(() -> screen() instanceof SettingsFragment && UserManager.getCurrentUser() != null);
        idle();
        assertTrue(screen() instanceof SettingsFragment);
        assertEquals(3, activity.getActionBar().getSelectedNavigationIndex());
        assertEquals("ann@example.org", UserManager.getCurrentUser().getEmail());
        // Switching tabs afterwards checks that the restored activity can still navigate.
        tab(0, PlantRepositoriesFragment.class);
    }

    @Test
    public void tabsBackAndUpGoWhereNavigationSays() {
        start();
        tab(1, PlantLibraryFragment.class);
        tab(2, FeedbackFragment.class);
        tab(3, SettingsFragment.class);
        view(R.id.settingsLoginButton).performClick();
        assertTrue(screen() instanceof SettingsUserLoginFragment);
        // The login screen sits below Settings, so the action bar offers up.
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Up must return to Settings and restore tab navigation.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        waitUntil(() -> screen() instanceof SettingsFragment);
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, activity.getActionBar().getNavigationMode());
        view(R.id.settingsLoginButton).performClick();
        // Back first leaves the login screen, then from the Settings tab goes to the garden tab
        // instead of exiting.
        activity.onBackPressed();
        waitUntil(() -> screen() instanceof SettingsFragment);
        activity.onBackPressed();
        waitUntil(() -> screen() instanceof PlantRepositoriesFragment);
        assertEquals(0, activity.getActionBar().getSelectedNavigationIndex());
        ((PlantRepositoriesFragment) screen()).getPager().setCurrentItem(1);
        activity.onBackPressed();
        assertEquals(0, ((PlantRepositoriesFragment) screen()).getPager().getCurrentItem());
        assertFalse(activity.isFinishing());
        // Only back on the garden's first page finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushRegistrationStoresDeviceOnServer() throws Exception {
        start();
        // The app started the registration service during start; running it here sends the device
        // token.
        runRegistration();
        waitUntil(() -> registered());
        // The token the app obtained must be the one the server holds for the current user.
        String token = InstanceID.getInstance(activity).getToken(activity.getString(R.string.google_project_number), "GCM", null);
        assertEquals(token, gcmDevice());
    }

    @Test
    public void tokenRefreshRegistersAgain() throws Exception {
        start();
        runRegistration();
        waitUntil(() -> gcmDevice() != null);
        // The value written under the token key of the instance ID preferences is what the next
        // registration is expected to send.
        activity.getSharedPreferences("com.google.android.gms.iid", 0).edit().putString("token", "refreshed").commit();
        // onTokenRefresh must start the registration service again, because runRegistration checks
        // that the next started service is that one.
        Robolectric.buildService(DratevexInstanceIDListenerService.class).create().get().onTokenRefresh();
        runRegistration();
        waitUntil(() -> "refreshed".equals(gcmDevice()));
    }

    @Test
    public void startWithoutServerShowsCriticalError() throws Exception {
        // With the server stopped the start cannot reach it, so the finally block restarts the
        // server for later tests.
        DratevexServer.stop();
        try {
            // Built directly instead of through start(), which would wait for screens that never
            // come.
            controller = Robolectric.buildActivity(DratevexMainActivity.class).setup();
            activity = controller.get();
            waitUntil(() -> activity.getString(R.string.service_unavailable_error_message)
                    .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
            // Confirming the error dialog must finish the activity.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(activity.isFinishing());
        } finally {
            DratevexServer.start();
        }
    }

    @Test
    public void pushOpensCareDetailsOfThatPlantAndTask() {
        start();
        int plantId = addPlantOnServer("Fern");
        controller.pause().stop().destroy();
        // A second start loads the server-only plant into the local database, so the push can
        // refer to it.
        start();
        waitUntil(() -> DatabaseManager.getLocalPlants().size() == 1);
        // The activity is gone before the push arrives, so the notification must start a new one.
        controller.pause().stop().destroy();
        idle();
        Bundle data = new Bundle();
        // Push data arrive as strings keyed by the app's extra names, so the plant id is passed as
        // its decimal string.
        data.putString(activity.getString(R.string.plant_id_extra), String.valueOf(plantId));
        data.putString(activity.getString(R.string.task_type_extra), "2");
        data.putString(activity.getString(R.string.message_extra), "Fern needs fertilizer");
        // Delivers the message by building the listener service and calling it directly.
        Robolectric.buildService(DratevexGcmListenerService.class).create().get().onMessageReceived("gcm", data);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification notification = notifications.getNotification(1);
        assertEquals("Fern needs fertilizer", shadowOf(notification).getContentText());
        // Starts the activity with the intent saved in the notification's pending intent, as
        // tapping the notification would.
        controller = Robolectric.buildActivity(DratevexMainActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        activity = controller.get();
        // The care screen must open on the pager's second page for this task type.
        waitUntil(() -> screen() instanceof GardenCareFragment && ((GardenCareFragment) screen()).getPager().getCurrentItem() == 1);
        idle();
        // The screen must select the pushed plant and show the expected last-done title. It must
        // also sit on one back-stack entry and have removed the notification.
        assertEquals(plantId, UserInterfaceManager.getSelectedPlant().getId());
        assertEquals(activity.getString(R.string.care_detail_last_fertilized), text(R.id.gardenCareDetailsLastTextTitle));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(0, notifications.size());
    }

    /** Runs the registration service the app started, as the system would. */
    private void runRegistration() {
        // Takes the next service start the app requested; the assertion fails if that start is for
        // another service.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(DratevexRegistrationIntentService.class.getName(), intent.getComponent().getClassName());
        // onHandleIntent is called directly on this thread rather than through the service's own
        // worker.
        Robolectric.buildIntentService(DratevexRegistrationIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    private boolean registered() {
        // The app's flag for a finished registration, false when the file or key is missing.
        return activity.getSharedPreferences(activity.getString(R.string.gcm_registration_success_file_name), 0)
                .getBoolean(activity.getString(R.string.gcm_registration_success_value_name), false);
    }

    private static String gcmDevice() {
        // path gives a missing node when the user has no device entry, and its text value is null,
        // so callers can wait for a value to appear.
        return DratevexServer.state().get("gcm_devices").path(String.valueOf(UserManager.getCurrentUser().getId())).getTextValue();
    }

    /** Taps the tab and waits for its root screen. */
    private void tab(int index, Class<?> root) {
        activity.getActionBar().getTabAt(index).select();
        waitUntil(() -> root.isInstance(screen()));
    }

    private static <T> NotifyHandlerGeneric<T> ignore() {
        // Both callbacks do nothing; used for requests whose outcome the test reads from the
        // server state.
        return new NotifyHandlerGeneric<T>() {
            public void notifyHandlerOnFailure(boolean hasInternet) {
            }

            protected void notifyHandlerOnSuccess(T result) {
            }
        };
    }

    /** A start up to the garden, through the welcome screen. */
    private void start() {
        controller = Robolectric.buildActivity(DratevexMainActivity.class).setup();
        activity = controller.get();
        waitUntil(() -> screen() instanceof WelcomeFragment);
        // The welcome screen must show loading progress before the garden appears.
        assertTrue(((ProgressBar) view(R.id.startProgressBar)).getProgress() > 0);
        waitUntil(() -> screen() instanceof PlantRepositoriesFragment);
    }

    /** Adds a plant for the current user on the server only; returns its id. */
    private static int addPlantOnServer(String name) {
        Plant plant = new Plant(name, 1);
        plant.setPotShape(1);
        plant.setSpace(0);
        plant.setDisplayPosition(0);
        // The explicit parameter type lets the compiler infer the result type, because getId is
        // called on the result with no assignment to infer from.
        return call((NotifyHandlerGeneric<Plant> h) -> CommunicationManager.plantsAdd(h, plant)).getId();
    }


    /** The server's record of the user with that token or e-mail. */
    private static JsonNode serverUser(String key) {
        for (JsonNode user : DratevexServer.state().get("users"))
            if (key.equals(user.path("single_access_token").getTextValue()) || key.equals(user.path("email").getTextValue()))
                return user;
        return null;
    }


    private int changeLogsShown() {
        int count = 0;
        // Counts dialogs by title alone, so a change log shown by any activity built during the
        // test is included.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (activity.getString(R.string.changelog_title).equals(shadowOf(dialog).getTitle())) count++;
        return count;
    }
}
