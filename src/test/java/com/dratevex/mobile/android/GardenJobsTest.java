/*
 * Drives the garden screen end to end under Robolectric. Each test puts plants on the server
 * through CommunicationManager and runs a garden sync. It then feeds touch events to the garden
 * frame and checks the result in three places: the local copy, the server's JSON state and the
 * drawn slots. All gestures go through touch(), which turns screen coordinates into coordinates
 * relative to the garden frame; tap, longPress and moveOnto are built on it. A test that changes
 * DratevexServer.sensorButtonPressed restores it in finally, because that static flag outlives the
 * test.
 */
package com.dratevex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.PreferenceManager;
import com.dratevex.mobile.android.Managers.TabManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.Transaction.UpdateGardenTransaction;
import com.dratevex.mobile.android.UI.Garden.GardenCareFragment;
import com.dratevex.mobile.android.UI.Garden.GardenInfoFragment;
import com.dratevex.mobile.android.UI.Garden.GardenSensorFragment;
import com.dratevex.mobile.android.UI.Garden.MyPlantFragment;
import com.dratevex.mobile.android.UI.Garden.PlantRepositoriesFragment;
import com.dratevex.mobile.android.UI.Garden.SensorPagerAdapterInfo;
import com.dratevex.mobile.android.UI.PlantLibrary.PlantLibraryFragment;
import com.dratevex.server.DratevexServer;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class GardenJobsTest extends AppTestBase {

    /** Starts the app, puts the plants on the server for its user, then runs the app's garden sync. */
    private void startWithPlants(Plant... plants) {
        // Static fields keep their value from test to test in one JVM, so the reset has to happen
        // before startApp for the app to start from it.
        PlantRepositoriesFragment.lastPage = 0; // as in a new process
        startApp();
        // The plants are created on the server first, so the sync below has them to fetch.
        for (Plant plant : plants)
            call((NotifyHandlerGeneric<Plant> h) -> CommunicationManager.plantsAdd(h, plant));
        // Queues a garden sync. The plants reach the UI only after it has run, which is why the
        // loop below waits on their images.
        PersistentManager.updateChange(new UpdateGardenTransaction());
        // getPlantImageAtPosition takes (position, space), the reverse of slot(space, position). A
        // non-null bitmap marks the plant as drawn.
        for (Plant plant : plants)
            waitUntil(() -> UserInterfaceManager.getPlantImageAtPosition(plant.getDisplayPosition(), plant.getSpace()) != null);
        idle();
    }

    /**
     * Builds a plant for a given space (pager page) and slot position. The second constructor
     * argument is always 1 here.
     */
    private static Plant plant(String name, int space, int position) {
        Plant plant = new Plant(name, 1);
        plant.setSpace(space);
        plant.setDisplayPosition(position);
        return plant;
    }

    /**
     * getPlantResources() maps a slot position to a view id, which is looked up inside that
     * space's page view. The position must be a valid index into that array.
     */
    private ImageView slot(int space, int position) {
        return (ImageView) UserInterfaceManager.getMyPlantsFragmentView(space)
                .findViewById(MyPlantFragment.getPlantResources()[position]);
    }

    @Test
    public void gardenShowsPlantsOfEachSpaceAndSwipes() {
        // Two plants on different spaces, both drawn before any swipe.
        startWithPlants(plant("Lily", 0, 4), plant("Fern", 1, 2));
        assertTrue(showsPlant(0, 4));
        assertTrue(showsPlant(1, 2));
        ViewPager pager = (ViewPager) view(R.id.pager_garden_repositories);
        assertEquals(3, pager.getAdapter().getCount());
        // Tapping a plant selects it and shows the overlay on its page.
        tap(0, 4);
        View overlay = UserInterfaceManager.getMyPlantsFragmentView(0).findViewById(R.id.gardenPlantOverlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // A right-to-left swipe at y = 150: down at x = 300, moves at 280, 240, … 40, up at 20.
        // The pager turns to space 1 and the overlay on space 0 hides.
        touch(MotionEvent.ACTION_DOWN, 300, 150);
        for (int x = 280; x > 0; x -= 40)
            touch(MotionEvent.ACTION_MOVE, x, 150);
        touch(MotionEvent.ACTION_UP, 20, 150);
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void selectedPlantOverlayOpensSensorCareAndInfo() {
        startWithPlants(plant("Lily", 0, 4));
        // Parallel arrays: the i-th button must open the i-th fragment class.
        int[] buttons = {R.id.gardenPlantSensorButton, R.id.gardenPlantCareButton, R.id.gardenPlantInfoButton};
        Class<?>[] screens = {GardenSensorFragment.class, GardenCareFragment.class, GardenInfoFragment.class};
        for (int i = 0; i < 3; i++) {
            // Each round selects the plant anew, so every button is tried from the same starting
            // state.
            tap(0, 4);
            View overlay = UserInterfaceManager.getMyPlantsFragmentView(0).findViewById(R.id.gardenPlantOverlay);
            assertEquals(View.VISIBLE, overlay.getVisibility());
            assertEquals("Lily", ((TextView) overlay.findViewById(R.id.gardenPlantNameText)).getText().toString());
            overlay.findViewById(buttons[i]).performClick();
            idle();
            // screen() + "" puts the actual screen into the failure message.
            assertTrue(screen() + "", screens[i].isInstance(screen()));
            // Back must return to the garden so that the next round's tap finds the slot views.
            activity.onBackPressed();
            idle();
            assertTrue(screen() instanceof PlantRepositoriesFragment);
        }
    }

    @Test
    public void tappingAnEmptySlotTwiceOpensTheLibraryForThatSlot() {
        startWithPlants(plant("Lily", 0, 4));
        // The first tap on an empty slot only shows the add button image there; the second tap
        // opens the library.
        tap(0, 7);
        assertEquals(R.drawable.myplants_add_button, shadowOf(slot(0, 7).getDrawable()).getCreatedFromResId());
        tap(0, 7);
        waitUntil(() -> screen() instanceof PlantLibraryFragment);
        // Index 1 is the library tab. PersistentManager keeps the tapped slot (position 7, space
        // 0) as the place the next added plant takes.
        assertEquals(1, TabManager.getCurrentTabIndex());
        assertEquals(7, PersistentManager.getFreePosition());
        assertEquals(0, PersistentManager.getFreeSpace());
    }

    @Test
    public void dragMovesPlantToFreeSlotAndToAnotherSpace() {
        startWithPlants(plant("Lily", 0, 4));
        // Taken while space 0 is shown and reused after the pager turns to space 1. The later drop
        // shows that slot 2 of space 1 sits at the same screen place.
        Rect slot2 = rect(slot(0, 2));
        // A drag the system cancels ends: the plant stays and the next long press starts anew.
        longPress(4);
        // The coordinates of ACTION_CANCEL don't matter; after it the garden must have left drag
        // mode.
        touch(MotionEvent.ACTION_CANCEL, 0, 0);
        assertFalse(UserInterfaceManager.isInDraggingProcess());
        assertTrue(showsPlant(0, 4));
        longPress(4);
        // The up event at (0, 0) still drops on slot 7, so the drop target is the one the last
        // move reached.
        moveOnto(rect(slot(0, 7)));
        touch(MotionEvent.ACTION_UP, 0, 0);
        // Waits on the local copy, then checks that the server holds the same position.
        waitUntil(() -> localPlant("Lily").getDisplayPosition() == 7);
        assertEquals(7, serverPlant("Lily").get("display_position").asInt());
        assertTrue(showsPlant(0, 7));

        longPress(7);
        // Held at the right edge, the dragged plant turns the garden to the next space.
        touch(MotionEvent.ACTION_MOVE, view(R.id.gardenFrameLayout).getWidth(), slot2.top);
        // 600 ms of main-looper time lets the garden's timed page turn run while the plant is held
        // at the edge.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        moveOnto(slot2);
        touch(MotionEvent.ACTION_UP, 0, 0);
        waitUntil(() -> localPlant("Lily").getSpace() == 1);
        assertEquals(1, serverPlant("Lily").get("space").asInt());
        assertEquals(2, serverPlant("Lily").get("display_position").asInt());
        assertEquals(2, localPlant("Lily").getDisplayPosition());
        // getPlantAtPosition also takes (position, space).
        assertEquals("Lily", UserInterfaceManager.getPlantAtPosition(2, 1).getName());
        assertTrue(showsPlant(1, 2));
    }

    @Test
    public void dragToTrashDeletesPlantOnlyWhenConfirmed() {
        // Fern stays on the server, which shows that only the dragged plant is deleted.
        startWithPlants(plant("Lily", 0, 4), plant("Fern", 0, 7));
        // The trash view's screen rectangle, taken from space 0's page.
        Rect trash = rect(UserInterfaceManager.getMyPlantsFragmentView(0).findViewById(R.id.trashView));
        longPress(4);
        moveOnto(trash);
        touch(MotionEvent.ACTION_UP, 0, 0);
        idle();
        // The negative button cancels: nothing is deleted and Lily is drawn again at slot 4.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(showsPlant(0, 4));
        assertNotNull(UserInterfaceManager.getPlantAtPosition(4, 0));

        longPress(4);
        moveOnto(trash);
        touch(MotionEvent.ACTION_UP, 0, 0);
        idle();
        // The positive button confirms. The deletion must reach the local store, the server and
        // the garden's slot map.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> localPlant("Lily") == null);
        assertNull(serverPlant("Lily"));
        assertNotNull(serverPlant("Fern"));
        assertNull(UserInterfaceManager.getPlantAtPosition(4, 0));
        assertFalse(showsPlant(0, 4));
    }

    @Test
    public void eachSpaceShowsItsDayPeriodBackground() {
        startWithPlants(plant("Lily", 0, 4));
        // Each space has its own background pair, with its number counted from 1 in the resource
        // name. For example, space 0 must match garden_repository_background_<word>_1_top.
        for (int space = 0; space < 3; space++) {
            View page = UserInterfaceManager.getMyPlantsFragmentView(space);
            String top = resourceName(((ImageView) page.findViewById(R.id.garden_background_top)).getDrawable());
            String bottom = resourceName(((ImageView) page.findViewById(R.id.garden_background_bottom)).getDrawable());
            assertTrue(top, top.matches("garden_repository_background_[a-z]+_" + (space + 1) + "_top"));
            assertTrue(bottom, bottom.matches("garden_repository_background_[a-z]+_" + (space + 1) + "_bottom"));
        }
        // The default 0 comes back if the day period was never stored, so a value above 0 shows
        // that it was written.
        assertTrue(PreferenceManager.getIntPreference(R.string.previous_day_period_file_name,
                R.string.previous_day_period_value_name, 0) > 0);
    }

    @Test
    public void nextStartAsksForTheLocationOfAnOutdoorSensorPlant() {
        Plant lily = plant("Lily", 0, 4);
        // An outdoor plant with a sensor is the case this test needs for the location question on
        // the next start.
        lily.setLocationType("outdoors");
        startWithPlants(lily);
        associateSensor();
        // A full stop and start, so the check runs as on a new launch.
        stopApp();
        startApp();
        String hint = activity.getString(R.string.location_notification_text);
        // Waits for a dialog whose message is the location text, since other dialogs may be shown
        // before it.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && hint.equals(text(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.message)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting turns the weather forecast notification preference off. The default true makes
        // the check fail if nothing was written.
        assertFalse(PreferenceManager.getBooleanPreference(R.string.weather_forecast_notification_file_name,
                R.string.weather_forecast_notification_value_name, true));
    }

    private String resourceName(Drawable drawable) {
        // Entry name of the resource the drawable was created from, used to match background
        // names.
        return activity.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
    }

    @Test
    public void associatingASensorWaitsForItsButtonAndMarksThePlant() {
        startWithPlants(plant("Lily", 0, 4));
        associateSensor();
        // A progress dialog asking the user to press the sensor's button must have been shown at
        // some point.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog
                && activity.getString(R.string.press_button_for_association).equals(shadowOf((ProgressDialog) d).getMessage().toString())));
        assertTrue(serverPlant("Lily").get("has_smart_device_associated").asBoolean());
        assertTrue(localPlant("Lily").isHasSmartDeviceAssociatedCheck());
        assertTrue(UserInterfaceManager.getPlantAtPosition(4, 0).isHasSmartDeviceAssociatedCheck());
        // After the association the app is back on the garden.
        assertTrue(screen() instanceof PlantRepositoriesFragment);
    }

    @Test
    public void cancellingTheSensorButtonWaitLetsTheNextChangeThrough() {
        // With the flag false the association can't complete, so its wait dialog stays open until
        // it is cancelled.
        DratevexServer.sensorButtonPressed = false;
        try {
            startWithPlants(plant("Lily", 0, 4));
            openSensorScreen();
            view(R.id.sensorViewButtonTwo).performClick();
            String press = activity.getString(R.string.press_button_for_association);
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()
                    && press.equals(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
            // The drag below is saved only if the cancelled association no longer holds up the
            // app's change queue.
            ShadowDialog.getLatestDialog().cancel();
            idle();
            longPress(4);
            moveOnto(rect(slot(0, 7)));
            touch(MotionEvent.ACTION_UP, 0, 0);
            waitUntil(() -> localPlant("Lily").getDisplayPosition() == 7);
            assertEquals(7, serverPlant("Lily").get("display_position").asInt());
            // The cancelled association leaves the plant without a sensor on the server.
            assertFalse(serverPlant("Lily").get("has_smart_device_associated").asBoolean());
        } finally {
            DratevexServer.sensorButtonPressed = true;
        }
    }

    @Test
    public void sensorScreenShowsReadingsAndSensorPagerAdapterInfoPages() {
        startWithPlants(plant("Lily", 0, 4));
        associateSensor();
        openSensorScreen();
        // Waits for the content's fade-in to end before reading its texts.
        waitUntil(() -> view(R.id.sensorViewContent).getAlpha() == 1f);
        assertEquals("35 %", text(R.id.sensorViewWaterDataText));
        assertEquals("21.5 °C", text(R.id.sensorViewTemperatureAmbientDataText));
        JsonNode device = null;
        // Finds the server's device entry whose MAC address matches the one shown, so that its
        // battery level can be compared below.
        for (JsonNode d : DratevexServer.state().get("devices"))
            if (d.get("mac_address").asText().equals(text(R.id.sensorViewMacAddress))) device = d;
        assertNotNull(device);
        // SensorPagerAdapterInfo's pages: the device page, then the transmission page.
        ViewPager info = (ViewPager) view(R.id.pagerGardenSensorInfo);
        assertTrue(info.getAdapter() instanceof SensorPagerAdapterInfo);
        // A field whose grandparent is the pager lies on one of its pages.
        assertEquals(info, view(R.id.sensorViewMacAddress).getParent().getParent());
        info.setCurrentItem(1);
        idle();
        assertEquals(1, info.getCurrentItem());
        assertEquals(info, view(R.id.sensorViewLastTransmission).getParent().getParent());
        assertFalse(text(R.id.sensorViewLastTransmission).isEmpty());
        assertEquals(activity.getString(R.string.sensor_view_next_transmission_one_hour), text(R.id.sensorViewNextTransmission));
        // The battery level is stored as a fraction and shown as a rounded percentage: 0.876 gives
        // Math.round(87.6) = 88, shown as "88 %".
        assertEquals(Math.round(device.get("virtual_battery_level").asDouble() * 100) + " %", text(R.id.sensorViewBatteryStatusText));
    }

    @Test
    public void dissociatingAfterConfirmationRemovesTheSensor() {
        startWithPlants(plant("Lily", 0, 4));
        associateSensor();
        openSensorScreen();
        waitUntil(() -> view(R.id.sensorViewContent).getAlpha() == 1f);
        view(R.id.sensorViewButtonTwo).performClick();
        idle();
        // Declining keeps the sensor screen open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(screen() instanceof GardenSensorFragment);
        view(R.id.sensorViewButtonTwo).performClick();
        idle();
        // A garden sync is still running when the user confirms, so the dissociation waits in the queue (B9).
        PersistentManager.updateChange(new UpdateGardenTransaction());
        // Device count taken before confirming; the dissociation must remove exactly one device.
        int devices = DratevexServer.state().get("devices").size();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits on both the server and the local copy, since the dissociation runs only after the
        // queued sync.
        waitUntil(() -> !serverPlant("Lily").get("has_smart_device_associated").asBoolean()
                && !localPlant("Lily").isHasSmartDeviceAssociatedCheck());
        assertEquals(devices - 1, DratevexServer.state().get("devices").size());
        assertTrue(screen() instanceof PlantRepositoriesFragment);
        assertFalse(UserInterfaceManager.getPlantAtPosition(4, 0).isHasSmartDeviceAssociatedCheck());
    }

    @Test
    public void configureShowsUseTheWebAndBuyOpensTheShop() {
        startWithPlants(plant("Lily", 0, 4));
        openSensorScreen();
        // With no sensor linked, button one only shows the use-the-web alert.
        view(R.id.sensorViewButtonOne).performClick();
        idle();
        assertEquals(activity.getString(R.string.not_supported_use_web), text(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.message));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Button three starts a view intent on the shop address, which Robolectric records instead
        // of opening.
        view(R.id.sensorViewButtonThree).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.buy_sensor_url), intent.getDataString());

        activity.onBackPressed();
        idle();
        associateSensor();
        openSensorScreen();
        // With a sensor linked, button one reads reconfigure but gives the same alert.
        assertEquals(activity.getString(R.string.reconfigure_sensor), text(R.id.sensorViewButtonOne));
        view(R.id.sensorViewButtonOne).performClick();
        idle();
        assertEquals(activity.getString(R.string.not_supported_use_web), text(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.message));
    }

    private static String text(android.app.Dialog dialog, int id) {
        // Text of a view inside a shown dialog, such as android.R.id.message for an alert's
        // message.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void openSensorScreen() {
        // Selects the plant in slot 4 of space 0 and taps its sensor button.
        tap(0, 4);
        UserInterfaceManager.getMyPlantsFragmentView(0).findViewById(R.id.gardenPlantSensorButton).performClick();
        idle();
        assertTrue(screen() instanceof GardenSensorFragment);
    }

    /** Associates a sensor with the plant at slot 4 through its sensor screen; the stand-in sensor answers. */
    private void associateSensor() {
        openSensorScreen();
        // Before any sensor is linked, button two reads associate; the dissociation test uses the
        // same button afterwards.
        Button associate = (Button) view(R.id.sensorViewButtonTwo);
        assertEquals(activity.getString(R.string.associate_sensor), associate.getText().toString());
        associate.performClick();
        // Done only when both the stored plant and the garden's copy are marked.
        waitUntil(() -> localPlant("Lily").isHasSmartDeviceAssociatedCheck()
                && UserInterfaceManager.getPlantAtPosition(4, 0).isHasSmartDeviceAssociatedCheck());
        idle();
    }

    /** Holds a finger on a plant of space 0 until the long press starts the drag. */
    private void longPress(int position) {
        Rect slot = rect(slot(0, position));
        // Pressed 10 px above the slot's bottom, in the same band that tap() uses.
        touch(MotionEvent.ACTION_DOWN, slot.centerX(), slot.bottom - 10);
        // Advances the main looper 100 ms past the long-press timeout, so the long press fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        assertTrue(UserInterfaceManager.isInDraggingProcess());
        // The garden takes the gesture from the pager on the first move; that move itself goes to the pager.
        touch(MotionEvent.ACTION_MOVE, slot.centerX(), slot.bottom - 10);
    }

    /** Moves the finger so that the dragged plant, drawn above the finger, lies on the target. */
    private void moveOnto(Rect target) {
        // The plant is drawn this offset above the finger, so the finger goes that far below the
        // target's bottom. With a 60 px offset and a target ending at y = 400, the finger goes to
        // y = 460.
        int lift = activity.getResources().getDimensionPixelOffset(R.dimen.drag_vertical_offset);
        touch(MotionEvent.ACTION_MOVE, target.centerX(), target.bottom + lift);
    }

    /** Whether the slot shows the plant bitmap the garden drew for it. */
    private boolean showsPlant(int space, int position) {
        Bitmap drawn = UserInterfaceManager.getPlantImageAtPosition(position, space);
        Drawable shown = slot(space, position).getDrawable();
        // Compares bitmap identity, not content: the slot must hold the very bitmap the garden
        // drew for that position.
        return drawn != null && shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() == drawn;
    }


    private static Rect rect(View view) {
        Rect rect = new Rect();
        // The global visible rectangle is in screen coordinates, which touch() expects.
        view.getGlobalVisibleRect(rect);
        return rect;
    }

    /** A touch on the garden at a point in screen coordinates, as the window delivers it. */
    private void touch(int action, int x, int y) {
        View garden = view(R.id.gardenFrameLayout);
        long now = SystemClock.uptimeMillis();
        // Only y is shifted by the frame's top; x passes unchanged, so the frame's left edge is
        // taken as 0. Down time and event time are both now.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y - rect(garden).top, 0);
        garden.dispatchTouchEvent(event);
        // MotionEvent.obtain takes events from a pool, so each one is recycled after dispatch.
        event.recycle();
    }

    /** Taps the lower part of a slot, below the band the slot in front of it covers. */
    private void tap(int space, int position) {
        Rect slot = rect(slot(space, position));
        // Down and up come with no looper time between them, so no long press can start.
        touch(MotionEvent.ACTION_DOWN, slot.centerX(), slot.bottom - 10);
        touch(MotionEvent.ACTION_UP, slot.centerX(), slot.bottom - 10);
        idle();
    }
}
