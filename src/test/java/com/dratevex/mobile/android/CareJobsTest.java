/*
 * Runs the care screen of one plant end to end. Most tests create a plant on the server
 * replacement through the app's own CommunicationManager, let the app sync it into the garden, and
 * open the care screen. They then press rows and buttons and wait until both the server state and
 * the local database reflect the action. server() and stored() find the plant by the id the server
 * assigned, and times are compared to the minute in UTC because server timestamps carry more text
 * after the minute.
 */
package com.dratevex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.DatabaseManager;
import com.dratevex.mobile.android.Managers.FragmentInstantiationManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Model.CareAction;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.Transaction.AddPlantTransaction;
import com.dratevex.mobile.android.Transaction.AssociateSensorTransaction;
import com.dratevex.mobile.android.Transaction.UpdateGardenTransaction;
import com.dratevex.mobile.android.UI.Garden.GardenCareFragment;
import com.dratevex.server.DratevexServer;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Every test except waterRowOpensOnceAJustAddedPlantIsUploaded builds its plant through openCare;
 * that one adds a plant the app has not uploaded yet.
 */
public class CareJobsTest extends AppTestBase {

    /**
     * The server id of the plant made in openCare, which server() and stored() search for; it
     * stays 0 in the test that does not call openCare.
     */
    private int plantId;

    /**
     * Puts a plant on the server for the app's user (with these care actions sent), lets the app's
     * garden sync fetch it (with a sensor associated the app's way if asked), selects it and presses Care.
     */
    private void openCare(boolean sensor, String... actions) {
        startApp();
        Plant plant = new Plant("Monty", 1);
        // Position 6 must match the gardenPlant6 view clicked below and the getPlantAtPosition(6,
        // 0) lookups.
        plant.setPotShapeSos(0);
        plant.setDisplayPosition(6);
        // Created on the server directly, not through the garden UI, so the app learns of the
        // plant only by syncing.
        plantId = call((NotifyHandlerGeneric<Plant> h) -> CommunicationManager.plantsAdd(h, plant)).getId();
        // Each action is sent and awaited in turn, so the server has applied all of them before
        // the sync starts.
        for (String action : actions) {
            CareAction careAction = new CareAction();
            careAction.setActionType(action);
            call((NotifyHandlerGeneric<CareAction> h) -> CommunicationManager.plantsTasks(h, plantId, careAction));
        }
        // Only queues a garden sync; the plant appears at its position once the sync's result
        // reaches the UI, which is what the wait checks.
        PersistentManager.updateChange(new UpdateGardenTransaction());
        waitUntil(() -> UserInterfaceManager.getPlantAtPosition(6, 0) != null);
        if (sensor) {
            // Acts on the plant object the app holds after the sync, not on the one built above.
            PersistentManager.updateChange(new AssociateSensorTransaction(UserInterfaceManager.getPlantAtPosition(6, 0)));
            // The light pending flag turning true is taken as the sign that the association
            // reached the app.
            waitUntil(() -> UserInterfaceManager.getPlantAtPosition(6, 0).isVdmLightPendingCheck());
        }
        idle();
        // Clicks the plant and then Care, as a user would, and waits for the fragment switch,
        // which happens asynchronously.
        view(R.id.gardenPlant6).performClick();
        view(R.id.gardenPlantCareButton).performClick();
        waitUntil(() -> FragmentInstantiationManager.isFragmentAttached(GardenCareFragment.class.getName()));
        // Idling after attachment lets the care fragment fill its pages before any text is read.
        idle();
    }

    /** The resource a gauge was drawn from, -1 for a filled gauge bitmap. */
    private int gauge(int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, or -1 when it was
        // not loaded from a resource.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private int carePage() {
        // Page 0 is the overview and page 1 the details, as the assertions below assume.
        return ((GardenCareFragment) FragmentInstantiationManager.getFragment(GardenCareFragment.class.getName()))
                .getPager().getCurrentItem();
    }

    private void click(int id) {
        // The click runs synchronously, and idle then lets posted UI work and short background
        // work finish.
        view(id).performClick();
        idle();
    }

    private JsonNode server() {
        // Searches all users' plants by id; returns null when the server has no plant with that
        // id.
        for (JsonNode plant : DratevexServer.state().get("plants"))
            if (plant.get("id").asInt() == plantId) return plant;
        return null;
    }

    private Plant stored() {
        // Called again inside each polled condition, so every check looks up the database anew.
        for (Plant plant : DatabaseManager.getLocalPlants())
            if (plant.getId() == plantId) return plant;
        return null;
    }

    private static String minute(Date date) {
        // Minute precision in UTC: a time of 07:05:30 UTC becomes a string ending in T07:05, which
        // lines up with the first 16 characters of a server ISO timestamp.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    @Test
    public void overviewRowsOpenTheirDetails() {
        // With watered and is_dry sent, the water row shows a schedule, whereas
        // wateringCalibrationStartNotDryDry sends no actions and gets the calibration prompt.
        openCare(false, "calibration.watered", "calibration.is_dry");
        assertEquals("Water Monty tomorrow.", text(R.id.careViewWaterText));
        assertEquals("Mist Monty in 4 days.", text(R.id.careViewMistText));
        assertEquals("Fertilize Monty in 4 weeks.", text(R.id.careViewFertilizerText));
        // Without a sensor, the sensor feature overlay stays visible and the temperature gauge
        // uses its disabled drawable.
        assertEquals(View.VISIBLE, view(R.id.sensorFeatureOverlay).getVisibility());
        // -1 means the water gauge is a drawn bitmap rather than the disabled resource.
        assertEquals(-1, gauge(R.id.waterGauge));
        assertEquals(R.drawable.temperature_gauge_disabled, gauge(R.id.temperatureGauge));
        // Clicking a row moves the pager to page 1 with the details for that care.
        click(R.id.mistCareLayout);
        assertEquals(1, carePage());
        assertEquals("Last misted", text(R.id.gardenCareDetailsLastTextTitle));
        assertEquals("Misted", text(R.id.gardenCareDetailsConformationButton));
        // The overview row still exists in the pager while page 1 is showing, and clicking it
        // switches the details to fertilizing.
        click(R.id.fertilizerCareLayout);
        assertEquals("Next fertilizing", text(R.id.gardenCareDetailsNextTextTitle));
    }

    @Test
    public void waterRowOpensOnceAJustAddedPlantIsUploaded() {
        startApp();
        Plant plant = new Plant("Monty", 1);
        plant.setPotShapeSos(0);
        plant.setDisplayPosition(6);
        // The plant is marked as having a calibration in progress whose start is still pending, so
        // once it is uploaded the water row asks for the calibration to start.
        plant.setSpace(0);
        plant.setVdmCalibrationInProgress(true);
        plant.setVdmCalibrationStartPending(true);
        // Shown in the garden without being persisted, so the plant has no server id yet.
        UserInterfaceManager.addPlantNotPersistent(plant);
        view(R.id.gardenPlant6).performClick();
        click(R.id.gardenPlantCareButton);
        // Before the upload, the row explains the state and is disabled, so its details cannot
        // open.
        assertEquals("This plant is not synchronized yet.", text(R.id.careViewWaterText));
        assertFalse(view(R.id.waterCareLayout).isEnabled());
        // Queued for upload only now; the row text changes once the upload's result reaches the
        // UI, hence the wait rather than an assertion.
        PersistentManager.updateChange(new AddPlantTransaction(plant));
        waitUntil(() -> text(R.id.careViewWaterText).startsWith("Start the watering calibration"));
        assertTrue(view(R.id.waterCareLayout).isEnabled());
    }

    @Test
    public void wateredIsSentAndFetchedAgain() {
        openCare(false, "calibration.watered", "calibration.is_dry");
        // Kept so that the wait can demand both a new server value and a local copy that agrees
        // with it to the minute.
        String before = server().get("last_water_at").asText();
        click(R.id.waterCareLayout);
        assertEquals("Watered", text(R.id.gardenCareDetailsConformationButton));
        // Confirming sends the watered action and brings the pager back to the overview, as
        // asserted below.
        click(R.id.gardenCareDetailsConformationButton);
        waitUntil(() -> !server().get("last_water_at").asText().equals(before)
                && minute(stored().getLastWaterAt()).equals(server().get("last_water_at").asText().substring(0, 16)));
        assertEquals(0, carePage());
        assertEquals("Water Monty tomorrow.", text(R.id.careViewWaterText));
        // The last-watered field shows the stored time in the d MMM yyyy HH:mm pattern with US
        // names and the default time zone.
        assertEquals(new SimpleDateFormat("d MMM yyyy HH:mm", Locale.US).format(stored().getLastWaterAt()),
                text(R.id.gardenCareDetailsLastTextContent));
    }

    /** Skip, then done, on the mist or fertilizer row: each sent, the plant fetched again. */
    private void skipThenDone(int row, String care) {
        openCare(false, "calibration.watered", "calibration.is_dry");
        // Kept as text, because ISO timestamps in a single format compare in time order as
        // strings, so compareTo > 0 means later.
        String next = server().get("next_" + care + "_at").asText();
        click(row);
        // Skip moves the next date forward but sets no last date, which the assertion after the
        // wait checks.
        click(R.id.gardenCareDetailsSkipButton);
        waitUntil(() -> server().get("next_" + care + "_at").asText().compareTo(next) > 0);
        // path returns a missing node instead of null, so an absent field and a JSON null both
        // count as not textual.
        assertFalse(server().path("last_" + care + "_at").isTextual());
        click(row);
        click(R.id.gardenCareDetailsConformationButton);
        waitUntil(() -> server().path("last_" + care + "_at").isTextual());
        // Waits for the app to fetch the plant again: both next dates are stored, and the stored
        // last date matches the server's to the minute.
        waitUntil(() -> stored().getNextMistAt() != null && stored().getNextFertilizerAt() != null
                && minute(care.equals("mist") ? stored().getLastMistAt() : stored().getLastFertilizerAt())
                        .equals(server().get("last_" + care + "_at").asText().substring(0, 16)));
    }

    @Test
    public void mistSkippedThenMisted() {
        skipThenDone(R.id.mistCareLayout, "mist");
        // After the done action, the next mist is again shown four days away.
        assertEquals("Mist Monty in 4 days.", text(R.id.careViewMistText));
    }

    @Test
    public void fertilizingSkippedThenFertilized() {
        skipThenDone(R.id.fertilizerCareLayout, "fertilizer");
        // After the done action, the next fertilizing is again shown four weeks away.
        assertEquals("Fertilize Monty in 4 weeks.", text(R.id.careViewFertilizerText));
    }

    @Test
    public void lightAdviceDoneForPlantWithSensor() {
        // No care actions are sent, but a sensor is associated, so the temperature and light rows
        // show advice and the overlay over the sensor features is gone.
        openCare(true);
        assertEquals("21.5 °C suits it.", text(R.id.careViewTemperatureText));
        assertEquals("Move it to a brighter place.", text(R.id.careViewLightText));
        assertEquals(View.GONE, view(R.id.sensorFeatureOverlay).getVisibility());
        click(R.id.lightCareLayout);
        assertEquals(1, carePage());
        assertEquals("Done", text(R.id.gardenCareDetailsConformationButton));
        click(R.id.gardenCareDetailsConformationButton);
        // Done clears the light pending flag on the server and in the database, and the pager
        // returns to the overview.
        waitUntil(() -> !server().get("vdm_light_pending").asBoolean() && !stored().isVdmLightPendingCheck());
        assertEquals(0, carePage());
    }

    @Test
    public void lastWateredChangedThroughPickers() {
        openCare(false, "calibration.watered", "calibration.is_dry");
        click(R.id.waterCareLayout);
        // Tapping the last-time title opens a date picker, and confirming it opens a time picker.
        click(R.id.gardenCareDetailsLastTextTitle);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from 0, which is why the named constant is used here.
        datePicker.updateDate(2026, Calendar.MARCH, 5);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 7:05 in 24-hour time, which the details then show as 07:05.
        timePicker.updateTime(7, 5);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(text(R.id.gardenCareDetailsLastTextContent).startsWith("5 Mar 2026 07:05"));
        // picked is built in the default zone and keeps the current seconds; minute() renders it
        // in UTC, so the comparison holds in any zone.
        Calendar picked = Calendar.getInstance();
        picked.set(2026, Calendar.MARCH, 5, 7, 5);
        // Both the server and the database must carry the picked time to the minute.
        waitUntil(() -> server().get("last_water_at").asText().startsWith(minute(picked.getTime()))
                && minute(stored().getLastWaterAt()).equals(minute(picked.getTime())));
    }

    @Test
    public void wateringCalibrationStartNotDryDry() {
        // With no care actions sent, the plant starts uncalibrated and the water row asks for a
        // calibration.
        openCare(false);
        assertEquals("Start the watering calibration of Monty now.", text(R.id.careViewWaterText));
        assertEquals(R.drawable.water_gauge_disabled, gauge(R.id.waterGauge));
        click(R.id.waterCareLayout);
        assertEquals("Start calibration", text(R.id.gardenCareDetailsConformationButton));
        // Starting the calibration sets in-progress on the server and locally, and records a check
        // time.
        click(R.id.gardenCareDetailsConformationButton);
        waitUntil(() -> server().get("vdm_calibration_in_progress").asBoolean()
                && stored().isVdmCalibrationInProgressCheck() && stored().getVdmLastCalibrationCheckAt() != null);
        idle();
        assertEquals("Check tomorrow whether the soil of Monty is dry.", text(R.id.careViewWaterText));
        click(R.id.waterCareLayout);
        // While the calibration runs, the skip button means not dry yet and the confirm button
        // means dry.
        assertEquals("Not dry yet", text(R.id.gardenCareDetailsSkipButton));
        click(R.id.gardenCareDetailsSkipButton);
        // Not dry only records a check time on both sides; the calibration stays in progress.
        waitUntil(() -> server().path("wcd_calibration_checked_at").isTextual()
                && stored().getWcdCalibrationCheckedAt() != null);
        assertTrue(text(R.id.careViewWaterText).endsWith("whether the soil of Monty is dry."));
        click(R.id.waterCareLayout);
        assertEquals("Soil is dry", text(R.id.gardenCareDetailsConformationButton));
        click(R.id.gardenCareDetailsConformationButton);
        // Soil dry ends the calibration on the server and records its end locally.
        waitUntil(() -> !server().get("vdm_calibration_in_progress").asBoolean()
                && stored().getWcdCalibrationEndedAt() != null);
        // Waited on rather than asserted, since the text changes only after the update reaches the
        // UI.
        waitUntil(() -> text(R.id.careViewWaterText).equals("Water Monty tomorrow."));
    }

    @Test
    public void recalibrateFromInfoPage() {
        openCare(false, "calibration.watered", "calibration.is_dry");
        // Goes back from the care screen to the garden, then reaches recalibration through the
        // info page instead of a care row.
        activity.onBackPressed();
        idle();
        view(R.id.gardenPlant6).performClick();
        view(R.id.gardenPlantInfoButton).performClick();
        idle();
        // The recalibration icon opens the care screen directly on its details page, offering the
        // calibration start.
        click(R.id.infoRecalibrationIcon);
        assertEquals(1, carePage());
        assertEquals("Start calibration", text(R.id.gardenCareDetailsConformationButton));
        click(R.id.gardenCareDetailsConformationButton);
        // Starting again removes the calibration end on the server and puts the calibration back
        // in progress.
        waitUntil(() -> !server().path("wcd_calibration_ended_at").isTextual());
        assertTrue(server().get("vdm_calibration_in_progress").asBoolean());
    }
}
