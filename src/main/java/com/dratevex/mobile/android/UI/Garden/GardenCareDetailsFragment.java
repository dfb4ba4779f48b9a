/*
 * Renders the detail page for one care row (watering, misting, fertilizing, temperature or light)
 * of the plant currently selected in UserInterfaceManager, and records the user's care actions.
 * updateView reads the row number and the plant, makes the shared views visible again, then fills
 * them per row. For watering it may show a calibration flow with start, dry and not-dry steps
 * instead. Each button listener sends a Transaction through PersistentManager, patches the
 * overview row's text, icon and gauges in the host activity, updates the Plant locally, and
 * switches back to the overview page. Tapping the last-care text chains a date picker into a time
 * picker to backdate that care, with the picked date passed between them through fields.
 */
package com.dratevex.mobile.android.UI.Garden;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dratevex.mobile.android.Managers.BitmapManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.R;
import com.dratevex.mobile.android.Transaction.CalibratePlantDryTransaction;
import com.dratevex.mobile.android.Transaction.CalibratePlantNotDryTransaction;
import com.dratevex.mobile.android.Transaction.CalibratePlantRestartedTransaction;
import com.dratevex.mobile.android.Transaction.CalibratePlantStartTransaction;
import com.dratevex.mobile.android.Transaction.FertilizePlantSkippedTransaction;
import com.dratevex.mobile.android.Transaction.FertilizePlantTransaction;
import com.dratevex.mobile.android.Transaction.LastFertilizedChangeTransaction;
import com.dratevex.mobile.android.Transaction.LastMistedChangeTransaction;
import com.dratevex.mobile.android.Transaction.LastWateredChangeTransaction;
import com.dratevex.mobile.android.Transaction.MistPlantSkippedTransaction;
import com.dratevex.mobile.android.Transaction.MistPlantTransaction;
import com.dratevex.mobile.android.Transaction.SensorCareActionTransaction;
import com.dratevex.mobile.android.Transaction.Transaction;
import com.dratevex.mobile.android.Transaction.WaterPlantTransaction;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Most state lives in the views and in UserInterfaceManager. The fields below only cache views,
 * dialogs and picker values between callbacks.
 */
public class GardenCareDetailsFragment extends Fragment
{
    /**
     * Root view inflated in onCreateView. Every findViewById in this class goes through it, so
     * updateView and the listeners need onCreateView to have run first.
     */
    private View fragmentView;
    /**
     * Cached by updateView and written by setLastText, which the time-picker callback also calls.
     * setLastText relies on updateView having run once with a selected plant so that these are
     * set.
     */
    private TextView lastTextViewTitle;
    private TextView lastTextViewContent;
    /**
     * Kept so that onTimeSet can cancel the dialog that delivered the time. A new one replaces it
     * on each date pick.
     */
    private TimePickerDialog timePickerDialog;
    /**
     * Kept so that onDateSet can cancel the date dialog after it opens the time picker.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * The date chosen in onDateSet, held until onTimeSet combines it with the hour and minute. The
     * month is zero-based as DatePicker reports it, which matches Calendar.MONTH and the
     * composeString overload.
     */
    private int pickedYear;
    private int pickedMonthOfYear;
    private int pickedDayOfMonth;

    /**
     * True while the calibration explanation text is collapsed. updateView sets it to true each
     * time it builds the calibration layout, and the info-area listener flips it on every tap.
     */
    private boolean isCalibrationExplanationHidden;
    /**
     * Taken once in onCreateView. String lookups in updateView and in every click listener depend
     * on that call having happened.
     */
    private Resources resources;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        fragmentView = inflater.inflate(R.layout.garden_care_details_layout, container, false);
        resources = getResources();
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // First render once the host activity exists. Later renders come from the listeners below,
        // which call updateView again after changing the plant.
        updateView();
    }

    /**
     * Updates view depending on details page selected
     */
    public void updateView()
    {
        // Row indices used below are 0 water, 1 mist, 2 fertilizer, 3 temperature and 4 light. Any
        // other value only gets the visibility reset and the calibration toggle above the switch.
        int careRowNumber = UserInterfaceManager.getCareRowNumber();
        Plant selectedPlant = UserInterfaceManager.getSelectedPlant();

        // With no selected plant nothing is changed. If this is the first call, lastTextViewTitle
        // and lastTextViewContent stay unassigned.
        if (selectedPlant != null)
        {
            // Find all layouts and views
            ImageView gaugeImageHorizontal = (ImageView) fragmentView.findViewById(R.id.gardenCareDetailsGaugeHorizontal);
            ImageView gaugeImageVertical = (ImageView) fragmentView.findViewById(R.id.gardenCareDetailsGaugeVertical);
            // Only these two views are stored in fields, because setLastText and the picker
            // callbacks use them outside this method.
            lastTextViewTitle = (TextView) fragmentView.findViewById(R.id.gardenCareDetailsLastTextTitle);
            lastTextViewContent = (TextView) fragmentView.findViewById(R.id.gardenCareDetailsLastTextContent);
            TextView nextTextViewTitle = (TextView) fragmentView.findViewById(R.id.gardenCareDetailsNextTextTitle);
            TextView nextTextViewContent = (TextView) fragmentView.findViewById(R.id.gardenCareDetailsNextTextContent);
            TextView instructionTextView = (TextView) fragmentView.findViewById(R.id.gardenCareDetailsInstructionText);
            LinearLayout calibrationLayout = (LinearLayout) fragmentView.findViewById(R.id.gardenCareDetailsCalibrationLayout);
            LinearLayout careInformationLayout = (LinearLayout) fragmentView.findViewById(R.id.gardenCareDetailsCareInformationLayout);
            Button skipButton = (Button) fragmentView.findViewById(R.id.gardenCareDetailsSkipButton);
            Button confirmationButton = (Button) fragmentView.findViewById(R.id.gardenCareDetailsConformationButton);

            // Buttons and other views could be gone from other views, make them visible again
            skipButton.setVisibility(View.VISIBLE);
            confirmationButton.setVisibility(View.VISIBLE);
            lastTextViewTitle.setVisibility(View.VISIBLE);
            lastTextViewContent.setVisibility(View.VISIBLE);
            nextTextViewTitle.setVisibility(View.VISIBLE);
            nextTextViewContent.setVisibility(View.VISIBLE);

            // A plant with a smart device never gets the calibration layout. On the water row its
            // manual watering confirmation is also hidden further below.
            boolean isSensorAssociated = selectedPlant.isHasSmartDeviceAssociatedCheck();

            // The first case below tests careRowNumber <= 0, which also admits negative rows. A
            // negative row can set this flag but reaches only the default case of the switch.
            boolean isCalibrationLayoutNeeded = false;

            // check if calibration is needed
            // case 1: watering row, calibration in progress and no sensor associated
            if ((careRowNumber <= 0 && selectedPlant.isVdmCalibrationInProgressCheck()) && !isSensorAssociated)
            {
                isCalibrationLayoutNeeded = true;
            }
            // case 2: watering row, calibration not started, plant not precalibrated and no sensor associated
            else if ((selectedPlant.getWcdCalibrationStartedAt() == null) && !selectedPlant.isVdmPrecalibrated() && !isSensorAssociated && careRowNumber == 0)
            {
                isCalibrationLayoutNeeded = true;
            }

            // calibration layout only needed for watering
            if (!isCalibrationLayoutNeeded)
            {
                // Runs for every row, not only watering. Mist, fertilizer, temperature and light
                // therefore always show the care block, and their last-care texts become tappable
                // for backdating.
                calibrationLayout.setVisibility(View.GONE);
                careInformationLayout.setVisibility(View.VISIBLE);
                UserInterfaceManager.updatePlantImageView(R.id.gardenCareDetailsPlantImage, true);
                lastTextViewTitle.setOnClickListener(lastClickListener);
                lastTextViewContent.setOnClickListener(lastClickListener);
            }

            // Each case sets the banner, picks the vertical or horizontal gauge, fills the texts
            // and wires the buttons. Text and listeners a case does not touch keep what an earlier
            // call left.
            switch (careRowNumber)
            {
                case 0: // watering
                    // check if calibration needed
                    if (isCalibrationLayoutNeeded)
                    {
                        // Set calibration background
                        fragmentView.findViewById(R.id.actionBarStub).setBackgroundResource(R.drawable.banner_calibrate);

                        // Calibration swaps the care block out completely, the reverse of the
                        // toggle done above when no calibration is needed.
                        careInformationLayout.setVisibility(View.GONE);
                        calibrationLayout.setVisibility(View.VISIBLE);

                        TextView calibrationStarted = (TextView) fragmentView.findViewById(R.id.gardenCareDetailsCalibrationStartedTextView);
                        TextView calibrationCheck = (TextView) fragmentView.findViewById(R.id.gardenCareDetailsCheckSoilMoistureTextView);
                        TextView calibrationDays = (TextView) fragmentView.findViewById(R.id.gardenCareDetailsCalibrationDaysTextView);
                        TextView calibrationHint = (TextView) fragmentView.findViewById(R.id.gardenCareDetailsCalibrationHintTextView);
                        TextView calibrationInfo = (TextView) fragmentView.findViewById(R.id.gardenCareDetailsInfoTextView);
                        TextView calibrationExplanation = (TextView) fragmentView.findViewById(R.id.gardenCareDetailsCalibrationExplanationTextView);
                        ImageView calibrationImage = (ImageView) fragmentView.findViewById(R.id.gardenCareDetailsCalibrationImage);
                        LinearLayout calibrationInfoLayout = (LinearLayout) fragmentView.findViewById(R.id.gardenCareDetailsInfoLayout);

                        // Whenever calibration is started or restarted show the no calibration hint layout
                        // Otherwise change layout for calibration check
                        if (selectedPlant.isVdmCalibrationStartPendingCheck() || (selectedPlant.getWcdCalibrationStartedAt() == null && !selectedPlant.isVdmPrecalibrated()))
                        {
                            // Calibration start hint view
                            calibrationStarted.setVisibility(View.GONE);
                            // This start-hint branch is taken while a start is pending, or when
                            // the plant has neither a start date nor precalibration.
                            calibrationCheck.setVisibility(View.GONE);
                            calibrationDays.setVisibility(View.GONE);
                            // Only the confirm button stays, and it is wired to
                            // clickListenerCalibrationStart.
                            skipButton.setVisibility(View.GONE);
                            calibrationHint.setVisibility(View.VISIBLE);

                            calibrationInfo.setText(resources.getString(R.string.care_detail_calibration_info_start));
                            calibrationInfo.setTextColor(Color.LTGRAY);
                            calibrationExplanation.setText(resources.getString(R.string.care_detail_calibration_explanation_start));
                            calibrationImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.task_calibration));

                            confirmationButton.setText(resources.getString(R.string.care_detail_calibration_start));
                            confirmationButton.setOnClickListener(clickListenerCalibrationStart);
                        }
                        else
                        {
                            // Calibration check view
                            calibrationHint.setVisibility(View.GONE);
                            // This check branch is reached only through the first calibration case
                            // above, so calibration is in progress here.
                            calibrationStarted.setVisibility(View.VISIBLE);
                            calibrationCheck.setVisibility(View.VISIBLE);
                            calibrationDays.setVisibility(View.VISIBLE);
                            skipButton.setVisibility(View.VISIBLE);

                            Date now = new Date();
                            Date dateStarted = selectedPlant.getWcdCalibrationStartedAt();

                            int dateDifferenceCalibration;

                            // if no start date, set day difference to 0 and hide the start text
                            if (dateStarted == null)
                            {
                                // Reached only for a precalibrated plant with calibration in
                                // progress and no start date. The branch above catches every other
                                // missing start date.
                                dateDifferenceCalibration = 0;
                                calibrationStarted.setVisibility(View.GONE);
                            }
                            else
                            {
                                // The difference is rounded to whole days. If 2.6 days have
                                // elapsed, the text shows 3 days and the calibration image is
                                // painted for 3.
                                dateDifferenceCalibration = (int) Math.round(UserInterfaceManager.getDateDifference(dateStarted, now));
                                calibrationStarted.setText(resources.getString(R.string.care_detail_calibration_started) + " " + composeString(dateStarted));
                            }

                            // Reads "0" plus the days string when no start date exists. The number
                            // and the word are joined by one space.
                            calibrationDays.setText(dateDifferenceCalibration + " " + resources.getString(R.string.days));

                            calibrationInfo.setText(resources.getString(R.string.care_detail_calibration_info_check));
                            calibrationInfo.setTextColor(Color.LTGRAY);
                            calibrationExplanation.setText(resources.getString(R.string.care_detail_calibration_explanation_check));
                            // In this view the skip button acts as "not dry" and the confirm
                            // button as "dry".
                            skipButton.setText(resources.getString(R.string.care_detail_calibration_not_dry));
                            confirmationButton.setText(resources.getString(R.string.care_detail_calibration_dry));
                            skipButton.setOnClickListener(clickListenerCalibrationNotDry);
                            confirmationButton.setOnClickListener(clickListenerCalibrationDry);

                            // update gray dots
                            Bitmap calibrationBitmap = BitmapManager.paintCalibrationImage(dateDifferenceCalibration);
                            calibrationImage.setImageBitmap(calibrationBitmap);
                        }

                        // Set tap listener for information layout
                        calibrationInfoLayout.setOnClickListener(clickListenerCalibrationInfo);
                        // Every rebuild collapses the explanation and resets the flag, so the
                        // first tap on the info area always expands it.
                        isCalibrationExplanationHidden = true;
                        calibrationExplanation.setVisibility(View.GONE);
                    }
                    // watering analyzing
                    else if (selectedPlant.isAnalyzingWater())
                    {
                        // Set watering background
                        fragmentView.findViewById(R.id.actionBarStub).setBackgroundResource(R.drawable.banner_water);

                        // Analyzing mode hides the last and next texts and both buttons. Only the
                        // instruction line with the remaining time shows, over a gray empty gauge.
                        gaugeImageVertical.setVisibility(View.VISIBLE);
                        gaugeImageHorizontal.setVisibility(View.GONE);
                        hideNextLastInformation();
                        // Difference from now to the analyzing end, read by getAnalyzingText as
                        // days. An end time already past gives a negative value, which
                        // getAnalyzingText reports with the one-hour string.
                        double daysRemaining = UserInterfaceManager.getDateDifference(new Date(), selectedPlant.getVdmWaterAnalyzingUntil());
                        instructionTextView.setText(resources.getString(R.string.care_analyzing_water) + " " + getAnalyzingText(daysRemaining));
                        gaugeImageVertical.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.water_detail_gauge_gray_empty));
                        skipButton.setVisibility(View.GONE);
                        confirmationButton.setVisibility(View.GONE);
                    }
                    // watering default
                    else
                    {
                        // Set watering background
                        fragmentView.findViewById(R.id.actionBarStub).setBackgroundResource(R.drawable.banner_water);

                        gaugeImageVertical.setVisibility(View.VISIBLE);
                        gaugeImageHorizontal.setVisibility(View.GONE);

                        // The fill comes from the stored water level. The watering confirm
                        // listener sets that level to 1 before rerendering, so the gauge then
                        // shows full.
                        Bitmap waterGaugeBitmap = BitmapManager.fillWaterGauge(selectedPlant.getVdmWaterLevel(), true);
                        gaugeImageVertical.setImageBitmap(waterGaugeBitmap);

                        Date lastWateredAt = selectedPlant.getLastWaterAt();

                        String lastTextWaterTitle = resources.getString(R.string.care_detail_last_watered);
                        String lastTextWaterContent = resources.getString(R.string.care_detail_no_information_available);

                        if (lastWateredAt != null)
                        {
                            // If the last water source is set and is not the user, show the rained title
                            String waterSource = selectedPlant.getVdmLastWaterSource();
                            // A missing or empty source keeps the watered title. Any source other
                            // than exactly "user" switches to the rained title.
                            if (waterSource != null && !waterSource.isEmpty() && !waterSource.equals("user"))
                                lastTextWaterTitle = resources.getString(R.string.care_detail_last_rained);
                            lastTextWaterContent = composeString(lastWateredAt);
                        }

                        setLastText(lastTextWaterTitle, lastTextWaterContent);

                        Date nextWateredAt = selectedPlant.getNextWaterAt();
                        String nextTextWaterTitle = resources.getString(R.string.care_detail_next_watering);
                        String nextTextWaterContent;

                        if (nextWateredAt == null)
                        {
                            nextTextWaterContent = resources.getString(R.string.care_detail_no_information_available);
                        }
                        else
                        {
                            nextTextWaterContent = composeString(nextWateredAt);
                        }

                        setNextText(nextTextWaterTitle, nextTextWaterContent);

                        // Runs after setNextText. When watering is pending, the red "now" replaces
                        // the date just written. Otherwise resetNext puts the date in the default
                        // color.
                        if (selectedPlant.isVdmWaterPendingCheck())
                            setNow(R.string.care_detail_next_watering);
                        else
                            resetNext();

                        // The instruction comes straight from the plant with no fallback, unlike
                        // the temperature and light rows.
                        instructionTextView.setText(selectedPlant.getVdmWaterInstruction());
                        skipButton.setVisibility(View.GONE);
                        // Text and listener are set on every render because this one button also
                        // serves calibration and the other rows.
                        confirmationButton.setText(resources.getString(R.string.care_detail_watered));
                        confirmationButton.setOnClickListener(clickListenerWaterPerformed);

                        // Sensor plants keep the gauge and texts but offer no manual watering
                        // confirmation.
                        if (isSensorAssociated)
                        {
                            confirmationButton.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 1: // misting
                    // Set misting background
                    fragmentView.findViewById(R.id.actionBarStub).setBackgroundResource(R.drawable.banner_mist);

                    gaugeImageVertical.setVisibility(View.VISIBLE);
                    gaugeImageHorizontal.setVisibility(View.GONE);

                    Date nextMistAt = selectedPlant.getNextMistAt();

                    // A plant that needs no misting shows a full gauge, whatever its stored mist
                    // level.
                    float mistLevel = (selectedPlant.isMistNotNeeded()) ? 1f : selectedPlant.getVdmMistLevel();
                    Bitmap mistGaugeBitmap = BitmapManager.fillMistGauge(mistLevel, true);
                    gaugeImageVertical.setImageBitmap(mistGaugeBitmap);

                    Date lastMistAt = selectedPlant.getLastMistAt();
                    String lastTextMistTitle = resources.getString(R.string.care_detail_last_misted);
                    String lastTextMistContent;

                    if (lastMistAt == null)
                    {
                        lastTextMistContent = resources.getString(R.string.care_detail_no_information_available);
                    }
                    else
                    {
                        lastTextMistContent = composeString(lastMistAt);
                    }

                    setLastText(lastTextMistTitle, lastTextMistContent);

                    String nextTextMistTitle = resources.getString(R.string.care_detail_next_misting);
                    String nextTextMistContent;

                    if (nextMistAt == null)
                    {
                        nextTextMistContent = resources.getString(R.string.care_detail_no_information_available);
                    }
                    else
                    {
                        nextTextMistContent = composeString(nextMistAt);
                    }

                    setNextText(nextTextMistTitle, nextTextMistContent);

                    instructionTextView.setText(selectedPlant.getVdmMistInstruction());

                    // The date stays in the default color when a next date exists and misting is
                    // not pending, or when misting is not needed. Example: a null next date on a
                    // plant that needs misting shows the red "now".
                    if( (nextMistAt != null && !selectedPlant.isVdmMistPendingCheck()) || selectedPlant.isMistNotNeeded())
                    {
                        resetNext();
                    }
                    else
                    {
                        setNow(R.string.care_detail_next_misting);
                    }

                    // Misting offers both performed and skipped. Skipping clears the schedule but
                    // leaves the mist level unchanged.
                    skipButton.setVisibility(View.VISIBLE);
                    confirmationButton.setText(resources.getString(R.string.care_detail_misted));
                    skipButton.setText(resources.getString(R.string.button_skip));
                    confirmationButton.setOnClickListener(clickListenerMistPerformed);
                    skipButton.setOnClickListener(clickListenerMistSkipped);
                    break;
                case 2: // fertilizing
                    // Set fertilizing background
                    fragmentView.findViewById(R.id.actionBarStub).setBackgroundResource(R.drawable.banner_fertilizer);

                    // Fertilizer and light use the horizontal gauge, while water, mist and
                    // temperature use the vertical one.
                    gaugeImageVertical.setVisibility(View.GONE);
                    gaugeImageHorizontal.setVisibility(View.VISIBLE);

                    Bitmap fertilizerGaugeBitmap = BitmapManager.fillFertilizerGauge(selectedPlant.getVdmFertilizerLevel(), true);
                    gaugeImageHorizontal.setImageBitmap(fertilizerGaugeBitmap);

                    Date lastFertilizerAt = selectedPlant.getLastFertilizerAt();
                    String lastTextFertilizerTitle = resources.getString(R.string.care_detail_last_fertilized);
                    String lastTextFertilizerContent;

                    if (lastFertilizerAt == null)
                    {
                        lastTextFertilizerContent = resources.getString(R.string.care_detail_no_information_available);
                    }
                    else
                    {
                        lastTextFertilizerContent = composeString(lastFertilizerAt);
                    }

                    setLastText(lastTextFertilizerTitle, lastTextFertilizerContent);

                    Date nextFertilizerAt = selectedPlant.getNextFertilizerAt();
                    String nextTextFertilizerTitle = resources.getString(R.string.care_detail_next_fertilizer);
                    String nextTextFertilizerContent;

                    if (nextFertilizerAt == null)
                    {
                        nextTextFertilizerContent = resources.getString(R.string.care_detail_no_information_available);
                    }
                    else
                    {
                        nextTextFertilizerContent = composeString(nextFertilizerAt);
                    }

                    setNextText(nextTextFertilizerTitle, nextTextFertilizerContent);

                    instructionTextView.setText(selectedPlant.getVdmFertilizerInstruction());

                    // Same rule as misting. A known next date without a pending flag, or no need
                    // for fertilizer, shows the date rather than "now".
                    if( (nextFertilizerAt != null && !selectedPlant.isVdmFertilizerPendingCheck()) || selectedPlant.isFertilizerNotNeeded() )
                    {
                        resetNext();
                    }
                    else
                    {
                        setNow(R.string.care_detail_next_fertilizer);
                    }

                    skipButton.setVisibility(View.VISIBLE);
                    confirmationButton.setText(resources.getString(R.string.care_detail_fertilized));
                    skipButton.setText(resources.getString(R.string.button_skip));
                    confirmationButton.setOnClickListener(clickListenerFertilizePerformed);
                    skipButton.setOnClickListener(clickListenerFertilizeSkipped);
                    break;
                case 3: // temperature
                    // Set temperature background
                    fragmentView.findViewById(R.id.actionBarStub).setBackgroundResource(R.drawable.banner_temperature);

                    gaugeImageVertical.setVisibility(View.VISIBLE);
                    gaugeImageHorizontal.setVisibility(View.GONE);

                    hideNextLastInformation();

                    // Temperature never shows last or next dates. While analyzing, the
                    // remaining-time text is appended directly to the plant's temperature hint.
                    if (selectedPlant.isAnalyzingTemperature())
                    {
                        double daysRemaining = UserInterfaceManager.getDateDifference(new Date(), selectedPlant.getVdmTemperatureAnalyzingUntil());
                        instructionTextView.setText(selectedPlant.getVdmTemperatureHint() + getAnalyzingText(daysRemaining));
                        gaugeImageVertical.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.temperature_detail_gauge_gray));
                        skipButton.setVisibility(View.GONE);
                        confirmationButton.setVisibility(View.GONE);
                    }
                    else
                    {
                        String instruction = selectedPlant.getVdmTemperatureInstruction();
                        // An empty or missing instruction falls back to the hint text.
                        if (instruction == null || instruction.isEmpty())
                            instruction = selectedPlant.getVdmTemperatureHint();
                        instructionTextView.setText(instruction);

                        Bitmap temperatureGaugeBitmap = BitmapManager.fillTemperatureGauge(selectedPlant.getVdmTemperatureLevel(), true);
                        gaugeImageVertical.setImageBitmap(temperatureGaugeBitmap);

                        skipButton.setVisibility(View.GONE);

                        // Confirmation appears only while a temperature action is pending. It
                        // sends a SensorCareActionTransaction through
                        // clickListenerTemperaturePerformed.
                        if(selectedPlant.isVdmTemperaturePendingCheck())
                        {
                            confirmationButton.setText(resources.getString(R.string.done));
                            confirmationButton.setOnClickListener(clickListenerTemperaturePerformed);
                        }
                        else
                        {
                            confirmationButton.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 4: // light
                    // Set light background
                    fragmentView.findViewById(R.id.actionBarStub).setBackgroundResource(R.drawable.banner_light);

                    gaugeImageVertical.setVisibility(View.GONE);
                    gaugeImageHorizontal.setVisibility(View.VISIBLE);

                    hideNextLastInformation();

                    // Mirrors the temperature row but uses the horizontal gauge and the light
                    // fields.
                    if (selectedPlant.isAnalyzingLight())
                    {
                        double daysRemaining = UserInterfaceManager.getDateDifference(new Date(), selectedPlant.getVdmLightAnalyzingUntil());
                        instructionTextView.setText(selectedPlant.getVdmLightHint() + getAnalyzingText(daysRemaining));
                        gaugeImageHorizontal.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.light_detail_gauge_gray));

                        skipButton.setVisibility(View.GONE);
                        confirmationButton.setVisibility(View.GONE);
                    }
                    else
                    {
                        String instruction = selectedPlant.getVdmLightInstruction();
                        if (instruction == null || instruction.isEmpty())
                            instruction = selectedPlant.getVdmLightHint();
                        instructionTextView.setText(instruction);

                        Bitmap lightGaugeBitmap = BitmapManager.fillLightGauge(selectedPlant.getVdmLightLevel(), true);
                        gaugeImageHorizontal.setImageBitmap(lightGaugeBitmap);

                        skipButton.setVisibility(View.GONE);
                        if(selectedPlant.isVdmLightPendingCheck())
                        {
                            confirmationButton.setText(resources.getString(R.string.done));
                            confirmationButton.setOnClickListener(clickListenerLightPerformed);
                        }
                        else
                        {
                            confirmationButton.setVisibility(View.GONE);
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The onClickListener for calibration start
     */
    private View.OnClickListener clickListenerCalibrationStart = new View.OnClickListener()
    {
        // Starts calibration the first time, and restarts it when an end date already exists. In
        // both paths the transaction is sent before the local Plant changes.
        public void onClick(View v)
        {
            Plant selectedPlant = UserInterfaceManager.getSelectedPlant();
            Transaction transaction;

            if (selectedPlant.getWcdCalibrationEndedAt() == null)
            {
                transaction = new CalibratePlantStartTransaction(selectedPlant);
                PersistentManager.updateChange(transaction);
            }
            else
            {
                transaction = new CalibratePlantRestartedTransaction(selectedPlant);
                PersistentManager.updateChange(transaction);
            }

            // Writes straight into the overview row of the host activity, asking the user to check
            // the soil tomorrow. The text is formatted with the word for tomorrow and the plant
            // name.
            TextView waterCareTextView = (TextView) getActivity().findViewById(R.id.careViewWaterText);
            waterCareTextView.setText(String.format(resources.getString(R.string.check_soil_dry), resources.getString(R.string.tomorrow), UserInterfaceManager.getSelectedPlant().getName()));

            ImageView waterCareIcon = (ImageView) getActivity().findViewById(R.id.waterCareIcon);
            waterCareIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.calibrate_care_view_icon));

            // Set next check calibration date
            Date now = new Date();
            Date tomorrow = new Date();
            // The next check is the same clock time one elapsed day later, not the next calendar day
            // at a fixed hour.
            tomorrow.setTime(now.getTime() + DateUtils.DAY_IN_MILLIS);

            // These are set before updateView. On the water row it then takes the calibration
            // check branch (in progress, started now, no pending start), and the day counter shows
            // 0.
            selectedPlant.setVdmCalibrationInProgress(true);
            selectedPlant.setWcdCalibrationStartedAt(now);
            selectedPlant.setVdmNextCalibrationCheckAt(tomorrow);
            selectedPlant.setVdmCalibrationStartPending(false);

            // Order is: switch to the overview page, re-render this fragment from the updated
            // plant, then redraw the plant through UserInterfaceManager.
            UserInterfaceManager.selectGardenCareOverviewPage();
            updateView();
            UserInterfaceManager.redrawPlantNotPersistent(selectedPlant);
        }
    };

    /**
     * The onClickListener for calibration check with soil not dry
     */
    private View.OnClickListener clickListenerCalibrationNotDry = new View.OnClickListener()
    {
        // Records a soil-not-dry check. The next check moves one day ahead and the pending flag
        // clears, while calibration stays in progress and the start date is untouched.
        public void onClick(View v)
        {
            Plant selectedPlant = UserInterfaceManager.getSelectedPlant();
            Transaction transaction = new CalibratePlantNotDryTransaction(selectedPlant);
            PersistentManager.updateChange(transaction);

            TextView waterCareTextView = (TextView) getActivity().findViewById(R.id.careViewWaterText);
            waterCareTextView.setText(String.format(resources.getString(R.string.check_soil_dry), resources.getString(R.string.tomorrow), UserInterfaceManager.getSelectedPlant().getName()));

            ImageView waterCareIcon = (ImageView) getActivity().findViewById(R.id.waterCareIcon);
            waterCareIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.calibrate_care_view_icon));

            // Same one-day step as the start listener: exactly DAY_IN_MILLIS after now.
            Date now = new Date();
            Date tomorrow = new Date();
            tomorrow.setTime(now.getTime() + DateUtils.DAY_IN_MILLIS);

            selectedPlant.setWcdCalibrationCheckedAt(now);
            selectedPlant.setVdmNextCalibrationCheckAt(tomorrow);
            selectedPlant.setVdmCalibrationCheckPending(false);

            // This listener does not call updateView, so the detail page keeps the check screen as
            // last drawn.
            UserInterfaceManager.selectGardenCareOverviewPage();
            UserInterfaceManager.redrawPlantNotPersistent(selectedPlant);
        }
    };

    /**
     * The onClickListener for calibration check with soil dry
     */
    private View.OnClickListener clickListenerCalibrationDry = new View.OnClickListener()
    {
        // Ends calibration. All three calibration flags clear and an end date is set, so a later
        // start press takes the restart path in clickListenerCalibrationStart.
        public void onClick(View v)
        {
            Plant selectedPlant = UserInterfaceManager.getSelectedPlant();
            Transaction transaction = new CalibratePlantDryTransaction(selectedPlant);
            PersistentManager.updateChange(transaction);

            TextView waterCareTextView = (TextView) getActivity().findViewById(R.id.careViewWaterText);
            waterCareTextView.setText(String.format(resources.getString(R.string.care_detail_no_water_now), selectedPlant.getName()));

            ImageView waterCareIcon = (ImageView) getActivity().findViewById(R.id.waterCareIcon);
            waterCareIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.water_care_view_icon));

            selectedPlant.setVdmCalibrationInProgress(false);
            selectedPlant.setVdmCalibrationCheckPending(false);
            selectedPlant.setVdmCalibrationStartPending(false);

            selectedPlant.setWcdCalibrationEndedAt(new Date());

            // fill gauges with maximum value
            ImageView waterGauge1 = (ImageView) getActivity().findViewById(R.id.waterGauge);
            ImageView waterGauge2 = (ImageView) fragmentView.findViewById(R.id.gardenCareDetailsGaugeVertical);
            // The false variant goes to the overview gauge, found through the activity. The true
            // variant goes to this page's vertical gauge, found through fragmentView.
            Bitmap waterGaugeBitmap1 = BitmapManager.fillWaterGauge(1f, false);
            Bitmap waterGaugeBitmap2 = BitmapManager.fillWaterGauge(1f, true);
            waterGauge1.setImageBitmap(waterGaugeBitmap1);
            waterGauge2.setImageBitmap(waterGaugeBitmap2);

            UserInterfaceManager.selectGardenCareOverviewPage();
            // With calibration no longer in progress and a start date present, neither calibration
            // case holds. On the water row, updateView then renders the normal watering view and
            // redraws the vertical gauge from the stored water level.
            updateView();
            UserInterfaceManager.redrawPlantNotPersistent(selectedPlant);

            // These run after updateView, so they are the last writes to the next-watering text:
            // no date, in the default color.
            resetNext();
            setNextText(resources.getString(R.string.care_detail_next_watering), resources.getString(R.string.care_detail_no_information_available));
        }
    };

    /**
     * The onClickListener for watering action performed
     */
    private View.OnClickListener clickListenerWaterPerformed = new View.OnClickListener()
    {
        // Marks watering done by setting the level to 1, clearing the pending flag and removing
        // the next date. The rerender below then shows a full gauge and "no information" as the
        // next watering.
        public void onClick(View v)
        {
            Plant selectedPlant = UserInterfaceManager.getSelectedPlant();
            Transaction transaction = new WaterPlantTransaction(selectedPlant);
            PersistentManager.updateChange(transaction);
            // The overview row text is formatted with the plant name.
            TextView waterCareTextView = (TextView) getActivity().findViewById(R.id.careViewWaterText);
            waterCareTextView.setText(String.format(resources.getString(R.string.care_detail_no_water_now), selectedPlant.getName()));

            ImageView waterCareIcon = (ImageView) getActivity().findViewById(R.id.waterCareIcon);
            waterCareIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.water_care_view_icon));

            selectedPlant.setVdmWaterPending(false);
            selectedPlant.setNextWaterAt(null);
            selectedPlant.setVdmWaterLevel(1f);

            // fill gauges with maximum value
            ImageView waterGauge1 = (ImageView) getActivity().findViewById(R.id.waterGauge);
            ImageView waterGauge2 = (ImageView) fragmentView.findViewById(R.id.gardenCareDetailsGaugeVertical);
            Bitmap waterGaugeBitmap1 = BitmapManager.fillWaterGauge(1f, false);
            Bitmap waterGaugeBitmap2 = BitmapManager.fillWaterGauge(1f, true);
            waterGauge1.setImageBitmap(waterGaugeBitmap1);
            waterGauge2.setImageBitmap(waterGaugeBitmap2);

            UserInterfaceManager.selectGardenCareOverviewPage();
            updateView();
            UserInterfaceManager.redrawPlantNotPersistent(selectedPlant);

            // Written after updateView, so these values are the final state of the next-watering
            // text whatever branch updateView took.
            resetNext();
            setNextText(resources.getString(R.string.care_detail_next_watering), resources.getString(R.string.care_detail_no_information_available));
        }
    };

    /**
     * The onClickListener for fertilize action performed
     */
    private View.OnClickListener clickListenerFertilizePerformed = new View.OnClickListener()
    {
        // Unlike watering, this listener does not call updateView. It patches the gauges and the
        // next text directly.
        public void onClick(View v)
        {
            Plant selectedPlant = UserInterfaceManager.getSelectedPlant();
            Transaction transaction = new FertilizePlantTransaction(selectedPlant);
            PersistentManager.updateChange(transaction);
            TextView fertilizerCareTextView = (TextView) getActivity().findViewById(R.id.careViewFertilizerText);
            fertilizerCareTextView.setText(String.format(resources.getString(R.string.care_detail_no_fertilizer_now), selectedPlant.getName()));

            ImageView fertilizerCareIcon = (ImageView) getActivity().findViewById(R.id.fertilizerCareIcon);
            fertilizerCareIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fertilizer_care_view_icon));

            selectedPlant.setVdmFertilizerPending(false);
            selectedPlant.setNextFertilizerAt(null);
            selectedPlant.setVdmFertilizerLevel(1f);

            // fill gauges with maximum value
            ImageView fertilizerGauge1 = (ImageView) getActivity().findViewById(R.id.fertilizerGauge);
            ImageView fertilizerGauge2 = (ImageView) fragmentView.findViewById(R.id.gardenCareDetailsGaugeHorizontal);
            // Reads back the level just set to 1, so both fertilizer gauges draw full.
            Bitmap fertilizerGaugeBitmap1 = BitmapManager.fillFertilizerGauge(selectedPlant.getVdmFertilizerLevel(), false);
            Bitmap fertilizerGaugeBitmap2 = BitmapManager.fillFertilizerGauge(selectedPlant.getVdmFertilizerLevel(), true);
            fertilizerGauge1.setImageBitmap(fertilizerGaugeBitmap1);
            fertilizerGauge2.setImageBitmap(fertilizerGaugeBitmap2);

            UserInterfaceManager.selectGardenCareOverviewPage();
            UserInterfaceManager.redrawPlantNotPersistent(selectedPlant);

            resetNext();
            setNextText(resources.getString(R.string.care_detail_next_fertilizer), resources.getString(R.string.care_detail_no_information_available));
        }
    };

    /**
     * The onClickListener for fertilize action skipped
     */
    private View.OnClickListener clickListenerFertilizeSkipped = new View.OnClickListener()
    {
        // Skipping clears the pending flag and the next date but keeps the fertilizer level, so
        // the gauges are redrawn at their current fill.
        public void onClick(View v)
        {
            Plant selectedPlant = UserInterfaceManager.getSelectedPlant();
            Transaction transaction = new FertilizePlantSkippedTransaction(selectedPlant);
            PersistentManager.updateChange(transaction);

            TextView fertilizerCareTextView = (TextView) getActivity().findViewById(R.id.careViewFertilizerText);
            fertilizerCareTextView.setText(String.format(resources.getString(R.string.care_detail_no_fertilizer_now), selectedPlant.getName()));

            ImageView fertilizerCareIcon = (ImageView) getActivity().findViewById(R.id.fertilizerCareIcon);
            fertilizerCareIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fertilizer_care_view_icon));

            // fill gauges with current value
            ImageView fertilizerGauge1 = (ImageView) getActivity().findViewById(R.id.fertilizerGauge);
            ImageView fertilizerGauge2 = (ImageView) fragmentView.findViewById(R.id.gardenCareDetailsGaugeHorizontal);
            Bitmap fertilizerGaugeBitmap1 = BitmapManager.fillFertilizerGauge(selectedPlant.getVdmFertilizerLevel(), false);
            Bitmap fertilizerGaugeBitmap2 = BitmapManager.fillFertilizerGauge(selectedPlant.getVdmFertilizerLevel(), true);
            fertilizerGauge1.setImageBitmap(fertilizerGaugeBitmap1);
            fertilizerGauge2.setImageBitmap(fertilizerGaugeBitmap2);

            selectedPlant.setVdmFertilizerPending(false);
            selectedPlant.setNextFertilizerAt(null);

            UserInterfaceManager.selectGardenCareOverviewPage();
            UserInterfaceManager.redrawPlantNotPersistent(selectedPlant);

            resetNext();
            setNextText(resources.getString(R.string.care_detail_next_fertilizer), resources.getString(R.string.care_detail_no_information_available));
        }
    };

    /**
     * The onClickListener for misting action performed
     */
    private View.OnClickListener clickListenerMistPerformed = new View.OnClickListener()
    {
        // Mirrors the fertilize listener for misting. The level is set to 1, the pending flag and
        // next date clear, and both mist gauges draw full.
        public void onClick(View v)
        {
            Plant selectedPlant = UserInterfaceManager.getSelectedPlant();
            Transaction transaction = new MistPlantTransaction(selectedPlant);
            PersistentManager.updateChange(transaction);
            TextView mistCareTextView = (TextView) getActivity().findViewById(R.id.careViewMistText);
            mistCareTextView.setText(String.format(resources.getString(R.string.care_detail_no_mist_now), selectedPlant.getName()));

            ImageView mistCareIcon = (ImageView) getActivity().findViewById(R.id.mistCareIcon);
            mistCareIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.mist_care_view_icon));

            selectedPlant.setVdmMistPending(false);
            selectedPlant.setNextMistAt(null);
            selectedPlant.setVdmMistLevel(1f);

            // fill gauges with maximum value
            ImageView mistGauge1 = (ImageView) getActivity().findViewById(R.id.mistGauge);
            // Mist shares the vertical detail gauge with water and temperature.
            ImageView mistGauge2 = (ImageView) fragmentView.findViewById(R.id.gardenCareDetailsGaugeVertical);
            Bitmap mistGaugeBitmap1 = BitmapManager.fillMistGauge(selectedPlant.getVdmMistLevel(), false);
            Bitmap mistGaugeBitmap2 = BitmapManager.fillMistGauge(selectedPlant.getVdmMistLevel(), true);
            mistGauge1.setImageBitmap(mistGaugeBitmap1);
            mistGauge2.setImageBitmap(mistGaugeBitmap2);

            UserInterfaceManager.selectGardenCareOverviewPage();
            UserInterfaceManager.redrawPlantNotPersistent(selectedPlant);

            resetNext();
            setNextText(resources.getString(R.string.care_detail_next_misting), resources.getString(R.string.care_detail_no_information_available));
        }
    };

    /**
     * The onClickListener for misting skipped action
     */
    private View.OnClickListener clickListenerMistSkipped = new View.OnClickListener()
    {
        // Skipping misting clears the pending flag and next date but keeps the mist level, which
        // both gauges then show.
        public void onClick(View v)
        {
            Plant selectedPlant = UserInterfaceManager.getSelectedPlant();
            Transaction transaction = new MistPlantSkippedTransaction(selectedPlant);
            PersistentManager.updateChange(transaction);
            TextView mistCareTextView = (TextView) getActivity().findViewById(R.id.careViewMistText);
            mistCareTextView.setText(String.format(resources.getString(R.string.care_detail_no_mist_now), selectedPlant.getName()));
            selectedPlant.setVdmMistPending(false);
            selectedPlant.setNextMistAt(null);

            ImageView mistCareIcon = (ImageView) getActivity().findViewById(R.id.mistCareIcon);
            mistCareIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.mist_care_view_icon));

            // fill gauges with correct value
            ImageView mistGauge1 = (ImageView) getActivity().findViewById(R.id.mistGauge);
            ImageView mistGauge2 = (ImageView) fragmentView.findViewById(R.id.gardenCareDetailsGaugeVertical);
            Bitmap mistGaugeBitmap1 = BitmapManager.fillMistGauge(selectedPlant.getVdmMistLevel(), false);
            Bitmap mistGaugeBitmap2 = BitmapManager.fillMistGauge(selectedPlant.getVdmMistLevel(), true);
            mistGauge1.setImageBitmap(mistGaugeBitmap1);
            mistGauge2.setImageBitmap(mistGaugeBitmap2);

            UserInterfaceManager.selectGardenCareOverviewPage();
            UserInterfaceManager.redrawPlantNotPersistent(selectedPlant);

            resetNext();
            setNextText(resources.getString(R.string.care_detail_next_misting), resources.getString(R.string.care_detail_no_information_available));
        }
    };

    /**
     * The onClickListener for temperature action performed
     */
    private View.OnClickListener clickListenerTemperaturePerformed = new View.OnClickListener()
    {
        // Sends the plant's current temperature advice code with ".performed" appended, so advice
        // "a" is sent as "a.performed". The overview icon is reset before the flag is cleared.
        public void onClick(View v)
        {
            Plant selectedPlant = UserInterfaceManager.getSelectedPlant();
            String adviceCodePerformed = selectedPlant.getVdmTemperatureAdvice() + ".performed";
            Transaction transaction = new SensorCareActionTransaction(selectedPlant, adviceCodePerformed);
            PersistentManager.updateChange(transaction);

            ImageView temperatureIcon = (ImageView) getActivity().findViewById(R.id.temperatureCareIcon);
            temperatureIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.temperature_care_view_icon));

            // With the flag cleared, the temperature row hides its confirm button on the next
            // render.
            selectedPlant.setVdmTemperaturePending(false);

            UserInterfaceManager.selectGardenCareOverviewPage();
            UserInterfaceManager.redrawPlantNotPersistent(selectedPlant);
        }
    };

    /**
     * The onClickListener for light action performed
     */
    private View.OnClickListener clickListenerLightPerformed = new View.OnClickListener()
    {
        // Same as the temperature listener but for the light advice code. The overview icon is not
        // changed here.
        public void onClick(View v)
        {
            Plant selectedPlant = UserInterfaceManager.getSelectedPlant();
            String adviceCodePerformed = selectedPlant.getVdmLightAdvice() + ".performed";
            Transaction transaction = new SensorCareActionTransaction(selectedPlant, adviceCodePerformed);
            PersistentManager.updateChange(transaction);

            selectedPlant.setVdmLightPending(false);

            UserInterfaceManager.selectGardenCareOverviewPage();
            UserInterfaceManager.redrawPlantNotPersistent(selectedPlant);
        }
    };

    /**
     * The onClickListener for touch on calibration info area
     */
    private View.OnClickListener clickListenerCalibrationInfo = new View.OnClickListener()
    {
        // Toggles the explanation on each tap, keeping the flag and the view's visibility in step.
        public void onClick(View v)
        {
            // Looked up on each tap, so it acts on whichever explanation view the current layout
            // holds.
            TextView calibrationExplanation = (TextView) fragmentView.findViewById(R.id.gardenCareDetailsCalibrationExplanationTextView);

            if (isCalibrationExplanationHidden)
            {
                calibrationExplanation.setVisibility(View.VISIBLE);
                isCalibrationExplanationHidden = false;
            }
            else
            {
                calibrationExplanation.setVisibility(View.GONE);
                isCalibrationExplanationHidden = true;
            }
        }
    };

    /**
     * The onClickListener for touch on last values in care details
     */
    private View.OnClickListener lastClickListener = new View.OnClickListener()
    {
        // Opens a date picker preset to today. The pick continues in onDateSet and then onTimeSet,
        // which together replace the last-care date of the current row.
        public void onClick(View v)
        {
            // Get current date
            Calendar calendar = Calendar.getInstance();

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // Calendar.MONTH is zero-based, the same form DatePickerDialog takes and reports back.
            datePickerDialog = new DatePickerDialog(getActivity(), onDateSetListener, year, month, day);

            datePickerDialog.show();
        }
    };

    /**
     * Final backdating step. It combines the stored date with the chosen time, sends the matching
     * last-date change transaction for rows 0 to 2, and updates the last text in place.
     */
    private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker view, int hour, int minute)
        {
            // The row is read when the time is confirmed, so the transaction targets the row shown
            // at that moment.
            int row = UserInterfaceManager.getCareRowNumber();
            Plant selectedPlant = UserInterfaceManager.getSelectedPlant();

            // The display text is built from the picked fields, not from the Calendar below. Both
            // use the same zero-based month.
            String dateString = composeString(pickedYear, pickedMonthOfYear, pickedDayOfMonth, hour, minute);

            // The Calendar starts from the current instant. Only the five fields set here change,
            // so seconds and milliseconds keep the current clock's values.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, pickedYear);
            calendar.set(Calendar.MONTH, pickedMonthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, pickedDayOfMonth);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);

            // Preset to the watering title so that rows other than 0 to 2 still get a title. Those
            // rows send no transaction.
            int titleResource = R.string.care_detail_last_watered;
            Transaction transaction;

            switch (row)
            {
                case 0: // watering

                    titleResource = R.string.care_detail_last_watered;
                    transaction = new LastWateredChangeTransaction(selectedPlant, calendar.getTime());
                    PersistentManager.updateChange(transaction);
                    break;
                case 1: // misting

                    titleResource = R.string.care_detail_last_misted;
                    transaction = new LastMistedChangeTransaction(selectedPlant, calendar.getTime());
                    PersistentManager.updateChange(transaction);
                    break;
                case 2: // fertilizing

                    titleResource = R.string.care_detail_last_fertilized;
                    transaction = new LastFertilizedChangeTransaction(selectedPlant, calendar.getTime());
                    PersistentManager.updateChange(transaction);
                    break;
                default:
                    break;
            }

            // Only the last-care text is refreshed. Gauges and next dates stay as drawn until
            // updateView runs again.
            setLastText(resources.getString(titleResource), dateString);
            // Dismisses the time dialog once its callback has delivered the time.
            timePickerDialog.cancel();
        }
    };

    /**
     * First step after the date pick. It saves the date into fields for onTimeSet and opens a time
     * picker preset to the current hour and minute.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            pickedYear = year;
            pickedMonthOfYear = monthOfYear;
            pickedDayOfMonth = dayOfMonth;

            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            // The final false selects 12-hour display. onTimeSet still receives the hour as 0 to
            // 23.
            timePickerDialog = new TimePickerDialog(getActivity(), onTimeSetListener, hour, minute, false);
            timePickerDialog.show();
            // The picked values were already copied into fields above, so closing the date dialog
            // loses nothing.
            datePickerDialog.cancel();
        }
    };

    /**
     * Sets next waterings text contents
     *
     * @param title   of the entry
     * @param content as time stamp
     */
    private void setNextText(String title, String content)
    {
        // Looks the views up on each call instead of using cached fields. It needs only
        // fragmentView, not a prior updateView.
        TextView nextTextViewTitle = (TextView) fragmentView.findViewById(R.id.gardenCareDetailsNextTextTitle);
        TextView nextTextViewContent = (TextView) fragmentView.findViewById(R.id.gardenCareDetailsNextTextContent);

        nextTextViewTitle.setText(title);
        nextTextViewContent.setText(content);
    }

    /**
     * Sets last waterings text contents
     *
     * @param title   of the entry
     * @param content as time stamp
     */
    private void setLastText(String title, String content)
    {
        // Uses the views cached by updateView, so it must not run before updateView has seen a
        // selected plant.
        lastTextViewTitle.setText(title);
        lastTextViewContent.setText(content);
    }

    /**
     * Hides information text if not needed
     */
    private void hideNextLastInformation()
    {
        // Hides by id. The four views stay hidden until updateView makes them visible again at its
        // start.
        fragmentView.findViewById(R.id.gardenCareDetailsLastTextTitle).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.gardenCareDetailsLastTextContent).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.gardenCareDetailsNextTextTitle).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.gardenCareDetailsNextTextContent).setVisibility(View.GONE);
    }

    /**
     * Sets now as information instead of time date string
     *
     * @param nextTextResource of title to set
     */
    private void setNow(int nextTextResource)
    {
        TextView nextTextViewTitle = (TextView) fragmentView.findViewById(R.id.gardenCareDetailsNextTextTitle);
        TextView nextTextViewContent = (TextView) fragmentView.findViewById(R.id.gardenCareDetailsNextTextContent);

        String nowText = resources.getString(R.string.now);
        String nextTextTitle = resources.getString(nextTextResource);

        // The red span covers the whole "now" text, from index 0 to its length. The title gets no
        // span.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(nowText);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
        int endPositionColoring = nowText.length();
        stringBuilder.setSpan(colorSpan, 0, endPositionColoring, Spannable.SPAN_COMPOSING);

        // Both title and content are replaced, so callers need not set the title through
        // setNextText first.
        nextTextViewTitle.setText(nextTextTitle);
        nextTextViewContent.setText(stringBuilder);
    }

    /**
     * Resets text content color
     */
    private void resetNext()
    {
        // Sets the base text color to black. A span inside the text would take precedence, but
        // plain text written by setNextText, before or after this call, shows in black.
        TextView view = (TextView) fragmentView.findViewById(R.id.gardenCareDetailsNextTextContent);
        view.setTextColor(getResources().getColor(R.color.dratevex_black));
    }

    /**
     * Turns a remaining time in days into text using four bands: under 1/16 of a day, under 1,
     * under 1.5, and the rest.
     */
    private String getAnalyzingText(double daysRemaining)
    {
        String analyzingText;
        // Below 1/16 of a day (1.5 hours), including negative values, the single-hour string is
        // used.
        if (daysRemaining < 1.0 / 16.0)
        {
            analyzingText = getResources().getString(R.string.care_hour_remaining);
        }
        else if (daysRemaining < 1.0)
        {
            // Hours are rounded from the day fraction. For example, 0.3 days is 7.2 hours and
            // shows as 7.
            int hours = (int) Math.round(24 * daysRemaining);
            analyzingText = String.format(getResources().getString(R.string.care_hours_remaining), hours);
        }
        else if (daysRemaining < 1.5)
        {
            // From 1 up to but not including 1.5 days, the single-day string is used.
            analyzingText = getResources().getString(R.string.care_day_remaining);
        }
        else
        {
            // Math.round rounds halves up, so 1.5 days shows as 2 and 2.5 days as 3.
            int days = (int) Math.round(daysRemaining);
            analyzingText = String.format(getResources().getString(R.string.care_days_remaining), days);
        }
        return analyzingText;
    }

    /**
     * Composes the display text for a date
     *
     * @param date date to be displayed
     *
     * @return String to be used for display
     */
    private String composeString(Date date)
    {
        // Uses the device's default time zone, so the same Date can show different fields on
        // devices set to other zones.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Get the date and time fields
        int year = calendar.get(Calendar.YEAR);
        int monthOfTheYear = calendar.get(Calendar.MONTH);
        int dayOfTheMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // The month is passed zero-based, as Calendar.MONTH gives it. It then indexes
        // DateFormatSymbols.getMonths, where index 0 is January.
        return composeString(year, monthOfTheYear, dayOfTheMonth, hour, minute);
    }

    /**
     * Formats as day, short month, year and zero-padded 24-hour time. For day 5, month index 0,
     * hour 9 and minute 7 in an English locale, the result starts "5 Jan" and ends "09:07". Month
     * names longer than three characters are cut to their first three.
     */
    private String composeString(int year, int monthOfTheYear, int dayOfTheMonth, int hour, int minute)
    {
        // Extract month, hour and minute as strings
        String month = DateFormatSymbols.getInstance(Locale.getDefault()).getMonths()[monthOfTheYear];
        // shorten the month name to three letters
        if( month != null && month.length() > 3)
            month = month.substring( 0, 3);
        
        // Concatenating with an empty string turns the numbers into text. The padding below
        // replaces these for values under 10, so 9 becomes "09" while 10 stays "10".
        String hourString = hour + "";
        String minuteString = minute + "";

        // pad hour and minute with a leading zero
        if (hour < 10)
            hourString = "0" + hour;
        if (minute < 10)
            minuteString = "0" + minute;

        return dayOfTheMonth + " " + month + " " + year + " " + hourString + ":" + minuteString;
    }
}
