/*
 * Drives the Settings, login, register, location and feedback screens of the running app, and
 * checks each change three ways: in the server's state, in the current user's local database row,
 * and on screen. Accounts that must already exist are made by api and account, which call the
 * server directly over HTTPS as a separate client would, before startApp brings the app up. Every
 * check that depends on a background request polls with waitUntil, and idle lets queued
 * main-thread work run before views are read.
 */
package com.dratevex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dratevex.mobile.android.Managers.DatabaseManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.TabManager;
import com.dratevex.mobile.android.Managers.UserManager;
import com.dratevex.mobile.android.Model.User;
import com.dratevex.mobile.android.UI.Settings.LocationFragment;
import com.dratevex.server.DratevexServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.util.StdDateFormat;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Settings, account, location and feedback jobs (issue 11). */
public class SettingsJobsTest extends AppTestBase {


    /** A call to the server replacement as another client makes it, over TLS trusting its certificate. */
    private static JsonNode api(String method, String path, String token, String json) throws Exception {
        // Loads the server's own PKCS12 store and uses it as the trust store, so the TLS handshake
        // accepts the server's certificate.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server/server.p12")) {
            keys.load(in, "dratevex".toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // No key managers are passed, so no client certificate is offered; the default secure
        // random is used.
        ssl.init(null, trust.getTrustManagers(), null);
        // Both keys go in the query string: app_key always, and user_credentials only when a token
        // is given. Registration passes none because it has no token yet.
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://" + DratevexServer.HOST + "/v3/" + path + "?app_key="
                + DratevexServer.APP_KEY + (token == null ? "" : "&user_credentials=" + token)).openConnection();
        // Applies only to this connection; the JVM-wide default socket factory is left as it is.
        c.setSSLSocketFactory(ssl.getSocketFactory());
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        // The body is written only when json is given and is sent as is, so callers must pass
        // valid JSON whose values hold no quotes or backslashes.
        if (json != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        // HttpsURLConnection throws on an error status when the input is read, so a refused call
        // fails the calling test instead of returning a node.
        return new ObjectMapper().readTree(c.getInputStream());
    }

    /** A registered account on the server with an outdoor plant that has a sensor. */
    private static int account(String email, String password, String location) throws Exception {
        // Registers with the e-mail and password in a JSON body, where the password's plus,
        // ampersand and hash need no escaping. The returned user's token authorizes the calls that
        // follow.
        JsonNode user = api("POST", "user", null, "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}").get("user");
        String token = user.get("single_access_token").getTextValue();
        JsonNode plant = api("POST", "plants", token, "{\"name\":\"Fern\",\"plant_type_family_id\":1,\"location_type\":\"outdoors\"}");
        // The PUT names the new plant for a pending sensor connection and the GET follows it.
        // login() later waits for the plant to show a smart device, so both calls must run before
        // the app logs in.
        api("PUT", "user/plant_pending_sensor_connection/" + plant.get("plant").get("id").asInt(), token, null);
        api("GET", "user/plant_pending_sensor_connection", token, null);
        // location is a JSON body with latitude and longitude; when given, the account starts with
        // a stored location.
        if (location != null) api("PUT", "user", token, location);
        // Returns the server's user id, which tests compare with the app's current user after
        // login.
        return user.get("id").asInt();
    }

    /**
     * Scans the server's users array for the id and returns null when absent, so callers that
     * chain get on the result need the user to exist.
     */
    private static JsonNode serverUser(int id) {
        for (JsonNode user : DratevexServer.state().get("users"))
            if (user.get("id").asInt() == id) return user;
        return null;
    }

    private static User dbUser() {
        // The local row is looked up by the current user's access token, so a current user must be
        // set. After a login or register, that token decides which row is read.
        return DatabaseManager.getLocalUser(UserManager.getCurrentUser().getSingleAccessToken());
    }

    /**
     * Selecting the tab starts the fragment change; waiting for a view of that screen and then
     * idling leaves the new screen's views ready to use.
     */
    private void openTab(int index, int viewId) {
        activity.getActionBar().getTabAt(index).select();
        waitUntil(() -> view(viewId) != null);
        idle();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Settings > Login (unless already there) with the e-mail and password given. */
    private void submitLogin(String email, String password) {
        // Skips navigation when the login form is already on screen, as after a refused attempt,
        // so the fields are simply typed over.
        if (view(R.id.userLoginButton) == null) {
            openTab(3, R.id.settingsLoginButton);
            view(R.id.settingsLoginButton).performClick();
            waitUntil(() -> view(R.id.userLoginButton) != null);
        }
        type(R.id.userLoginEmailEditText, email);
        type(R.id.userLoginPasswordEditText, password);
        view(R.id.userLoginButton).performClick();
    }

    /** Logs in and waits for the account's garden with its sensor plant. */
    private void login(String email, String password) {
        submitLogin(email, password);
        // The app counts as ready only when the current user's e-mail matches and exactly one
        // plant with a smart device is loaded, which is the state account() builds on the server.
        waitUntil(() -> email.equals(UserManager.getCurrentUser().getEmail()) && PersistentManager.getPlants() != null
                && PersistentManager.getPlants().size() == 1 && PersistentManager.getPlants().get(0).isHasSmartDeviceAssociated());
        idle();
    }

    private LocationFragment map() {
        Object shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Null while any other screen fills the container, so waiting for a non-null result waits
        // for the map to open.
        return shown instanceof LocationFragment ? (LocationFragment) shown : null;
    }

    /** A touch on the map view at fractions of its size. */
    private void touch(View map, int action, double x, double y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the fractions are scaled by the laid-out
        // size, so the view needs a size first. For example, 0.75 and 0.25 on a 400 by 200 view
        // land at 300, 50.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, (float) (x * map.getWidth()), (float) (y * map.getHeight()), 0));
    }

    @Test
    public void notificationSwitchesAreSentStoredAndShown() {
        startApp();
        openTab(3, R.id.settingsWaterCheckBox);
        int[] boxes = {R.id.settingsWaterCheckBox, R.id.settingsFertilizerCheckBox, R.id.settingsMistCheckBox,
                R.id.settingsTemperatureCheckBox, R.id.settingsLightCheckBox};
        // Each box is clicked once and the server flags are expected to turn false, so each box
        // starts checked.
        for (int box : boxes) view(box).performClick();
        int id = UserManager.getCurrentUser().getId();
        for (String task : new String[] {"water", "fertilizer", "mist", "temperature", "light"})
            waitUntil(() -> !serverUser(id).get("notification_task_" + task + "_on").asBoolean());
        // Waits for the light flag, from the last box clicked, to reach the local database, then
        // expects the other four flags stored as well.
        waitUntil(() -> !dbUser().isNotificationTaskLightOnCheck());
        User stored = dbUser();
        assertFalse(stored.isNotificationTaskWaterOnCheck() || stored.isNotificationTaskFertilizerOnCheck()
                || stored.isNotificationTaskMistOnCheck() || stored.isNotificationTaskTemperatureOnCheck());
        // Leaving and returning to Settings rebuilds the screen, so the unchecked boxes must come
        // from stored state rather than from the earlier clicks.
        openTab(2, R.id.buttonFeedback);
        openTab(3, R.id.settingsWaterCheckBox);
        for (int box : boxes) assertFalse(((CheckBox) view(box)).isChecked());
    }

    @Test
    public void preferredTimeIsPickedSentAndStored() {
        startApp();
        openTab(3, R.id.settingsDeliveryTime);
        view(R.id.settingsDeliveryTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets 07:05 on the dialog and confirms it as a user would.
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The label shows zero-padded hours and minutes with leading spaces and a spaced colon, so
        // 7 and 5 become 07 : 05.
        assertEquals("    07 : 05", text(R.id.settingsDeliveryTime));
        int id = UserManager.getCurrentUser().getId();
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        // The server keeps the time as a date string, parsed here with Jackson's StdDateFormat and
        // formatted in the JVM's default time zone. The app and this check therefore have to agree
        // on that zone.
        waitUntil(() -> hm.format(new StdDateFormat().parse(serverUser(id).get("notification_preferred_time").asText())).equals("07:05"));
        waitUntil(() -> hm.format(dbUser().getNotificationPreferredTime()).equals("07:05"));
    }

    @Test
    public void loginSwitchesToTheAccountAndWrongCredentialsKeepTheCurrentOne() throws Exception {
        // The account exists on the server before the app starts. Its password holds a plus, an
        // ampersand and a hash, so those characters must survive the app's login request.
        int id = account("ann+1@example.com", "Leaf+Root&7#x", null);
        startApp();
        int interim = UserManager.getCurrentUser().getId();
        // A wrong password must bring up the login error dialog and keep the interim user current.
        submitLogin("ann+1@example.com", "fern-2");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && activity.getString(R.string.login_error_message).equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        assertEquals(interim, UserManager.getCurrentUser().getId());
        // The dialog is dismissed before retrying, and submitLogin then reuses the login form
        // still on screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Success switches the current user and the local row to the account, loads its Fern, and
        // returns to the garden tab.
        login("ann+1@example.com", "Leaf+Root&7#x");
        assertEquals(id, UserManager.getCurrentUser().getId());
        assertEquals(id, dbUser().getId());
        assertEquals("Fern", PersistentManager.getPlants().get(0).getName());
        assertEquals(TabManager.MY_GARDEN_TAB_INDEX, activity.getActionBar().getSelectedNavigationIndex());
    }

    /** Settings > Register with the two passwords given. */
    private void register(String email, String password, String again) {
        // Expects Settings to be on screen already, because this helper does not select the tab
        // itself.
        view(R.id.settingsRegisterButton).performClick();
        waitUntil(() -> view(R.id.userRegisterButton) != null);
        type(R.id.userRegisterEmailEditText, email);
        type(R.id.userRegisterPasswordEditText, password);
        type(R.id.userRegisterPasswordAgainEditText, again);
        view(R.id.userRegisterButton).performClick();
        idle();
    }

    @Test
    public void registerMakesTheInterimAccountARegisteredOne() {
        startApp();
        int id = UserManager.getCurrentUser().getId();
        openTab(3, R.id.settingsRegisterButton);
        // Different passwords must be caught on the device: the dialog appears and the server
        // account stays interim.
        register("bo@example.com", "leaf-22", "leaf-23");
        assertEquals(activity.getString(R.string.register_passwords_differ_message), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertTrue(serverUser(id).get("interim").asBoolean());

        // Only the second password changes; the e-mail and first password remain in their fields
        // from the first attempt.
        type(R.id.userRegisterPasswordAgainEditText, "leaf-22");
        view(R.id.userRegisterButton).performClick();
        // Registering converts the interim account in place, so the server user, the current user
        // and the local row all keep the same id.
        waitUntil(() -> !serverUser(id).get("interim").asBoolean());
        assertEquals("bo@example.com", serverUser(id).get("email").asText());
        waitUntil(() -> !UserManager.getCurrentUser().isInterimCheck());
        assertEquals(id, UserManager.getCurrentUser().getId());
        assertEquals("bo@example.com", dbUser().getEmail());
    }

    @Test
    public void clearDataAsksAndThenClearsTheAppData() {
        startApp();
        openTab(3, R.id.settingsDataClear);
        ActivityManager manager = activity.getSystemService(ActivityManager.class);
        view(R.id.settingsDataClear).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An interim user gets the interim wording of the confirmation.
        assertEquals(activity.getString(R.string.settings_data_clear_message_interim), message(dialog));
        // Cancelling must leave the app data alone; the ActivityManager shadow records whether a
        // clear was requested.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(shadowOf(manager).isApplicationUserDataCleared());
        view(R.id.settingsDataClear).performClick();
        // Confirming must request the system-wide clear of this app's user data.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shadowOf(manager).isApplicationUserDataCleared());
    }

    /** The screen built without a current user keeps its default user's answers. */
    @Test
    public void settingsWithoutACurrentUserShowTheDefaults() {
        startApp();
        // Cleared after start, so only the building of the Settings screen sees a missing user;
        // both clicks below must still work.
        UserManager.setCurrentUser(null);
        openTab(3, R.id.settingsDataClear);
        view(R.id.settingsDeliveryTime).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        view(R.id.settingsDataClear).performClick();
        assertEquals(activity.getString(R.string.settings_data_clear_message_interim), message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void weatherForecastUncheckClearsTheLocationAndCheckOpensTheMap() throws Exception {
        // This account starts with a stored location, so after login the forecast box is expected
        // to be visible and checked.
        int id = account("cy@example.com", "pw-cy", "{\"latitude\":48.1,\"longitude\":11.6}");
        startApp();
        login("cy@example.com", "pw-cy");
        openTab(3, R.id.settingsWeatherForecastCheckBox);
        CheckBox box = (CheckBox) view(R.id.settingsWeatherForecastCheckBox);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertTrue(box.isChecked());
        // Unchecking must clear both coordinates, first on the server as JSON nulls and then in
        // the local row.
        box.performClick();
        waitUntil(() -> serverUser(id).get("latitude").isNull() && serverUser(id).get("longitude").isNull());
        waitUntil(() -> dbUser().getLatitude() == null);
        // Checking again sets no location by itself; it opens the map screen, which the test waits
        // for until it is resumed.
        box.performClick();
        waitUntil(() -> map() != null && map().isResumed());
    }

    @Test
    public void tappingTheMapOrDraggingTheMarkerSetsTheLocation() throws Exception {
        // With no stored location, clicking the box opens the map instead of clearing anything.
        int id = account("di@example.com", "pw-di", null);
        startApp();
        login("di@example.com", "pw-di");
        openTab(3, R.id.settingsWeatherForecastCheckBox);
        view(R.id.settingsWeatherForecastCheckBox).performClick();
        // Touches are placed by the view's size, so the wait includes layout giving the view a
        // width.
        waitUntil(() -> map() != null && map().getView().getWidth() > 0);
        View view = map().getView();
        // A tap is a down and an up at the same point. The expected values fit a whole-world map
        // where an x fraction f gives longitude (f − 0.5) × 360 and a y fraction g gives latitude
        // (0.5 − g) × 180, so 0.75 and 0.25 give 90 and 45.
        touch(view, MotionEvent.ACTION_DOWN, 0.75, 0.25);
        touch(view, MotionEvent.ACTION_UP, 0.75, 0.25);
        waitUntil(() -> serverUser(id).get("latitude").isNumber());
        // The tolerance is one degree either way.
        assertEquals(45, serverUser(id).get("latitude").asDouble(), 1);
        assertEquals(90, serverUser(id).get("longitude").asDouble(), 1);
        waitUntil(() -> dbUser().getLatitude() != null);
        assertEquals(45, dbUser().getLatitude(), 1);

        // Pressing on the marker at its last point and releasing elsewhere drags it, and only the
        // release point counts. By the same rule, 0.375 and 0.625 give longitude −45 and latitude
        // −22.5.
        touch(view, MotionEvent.ACTION_DOWN, 0.75, 0.25);
        touch(view, MotionEvent.ACTION_MOVE, 0.7, 0.3);
        touch(view, MotionEvent.ACTION_UP, 0.375, 0.625);
        // Waiting for a negative longitude tells the drag's update apart from the earlier tap's.
        waitUntil(() -> serverUser(id).get("longitude").asDouble() < 0);
        assertEquals(-22.5, serverUser(id).get("latitude").asDouble(), 1);
        assertEquals(-45, serverUser(id).get("longitude").asDouble(), 1);
        waitUntil(() -> dbUser().getLongitude() < 0);
        assertEquals(-22.5, dbUser().getLatitude(), 1);
        // Back in Settings the forecast shows as on, in the south-west too.
        activity.onBackPressed();
        waitUntil(() -> view(R.id.settingsWeatherForecastCheckBox) != null);
        assertTrue(((CheckBox) view(R.id.settingsWeatherForecastCheckBox)).isChecked());
    }

    @Test
    public void feedbackOfARegisteredUserIsSentAndAnInterimUserIsSentToSettings() {
        startApp();
        openTab(2, R.id.buttonFeedback);
        // An interim user's feedback is not sent; instead the dialog offers to go to Settings.
        view(R.id.buttonFeedback).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.feedback_interim_text), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> view(R.id.settingsRegisterButton) != null);
        // Registering from the screen that dialog opened makes the user registered, so the next
        // feedback is sent.
        register("eve@example.com", "sprout-5", "sprout-5");
        waitUntil(() -> !UserManager.getCurrentUser().isInterimCheck());

        openTab(2, R.id.buttonFeedback);
        // Braces, an ampersand and non-ASCII letters check that the text reaches the server
        // unchanged through encoding.
        type(R.id.editTextFeedback, "Idea: a {favourites} list & łąka");
        view(R.id.buttonFeedback).performClick();
        // The confirmation and the emptied field are checked right after the click without waiting
        // for the request; the server's copy is polled for afterwards.
        assertEquals(activity.getString(R.string.feedback_notification_text), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals("", text(R.id.editTextFeedback));
        waitUntil(() -> DratevexServer.state().get("feedback").size() == 1);
        JsonNode sent = DratevexServer.state().get("feedback").get(0);
        assertEquals("Idea: a {favourites} list & łąka", sent.get("matter").asText());
        // The feedback must be tied to the registered account's id.
        assertEquals(UserManager.getCurrentUser().getId(), sent.get("user_id").asInt());
    }
}
