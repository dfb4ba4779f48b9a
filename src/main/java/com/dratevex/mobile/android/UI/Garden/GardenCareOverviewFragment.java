/*
 * Shows a care summary for the plant currently selected in UserInterfaceManager. There are rows
 * for watering, fertilizing and misting, plus temperature and light rows that are only filled in
 * when the plant has a sensor associated. onCreateView inflates the layout once and keeps its root
 * in fragmentView, and onActivityCreated then runs updateView. Each call to updateView reads the
 * plant again and sets every icon, gauge, text and click listener from scratch. Tapping a row
 * records its index and switches to the care-details page. Without a sensor, tapping the sensor
 * area replaces the current fragment with GardenSensorFragment.
 */
package com.dratevex.mobile.android.UI.Garden;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevex.mobile.android.Managers.BitmapManager;
import com.dratevex.mobile.android.Managers.FragmentInstantiationManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Managers.UserManager;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.Model.User;
import com.dratevex.mobile.android.R;

import java.util.Date;

public class GardenCareOverviewFragment extends Fragment {

	/**
	 * Root of the inflated layout. updateView finds every row widget through it, so updateView
	 * only works after onCreateView has assigned this field.
	 */
	private View fragmentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		fragmentView = inflater.inflate(R.layout.garden_care_overview_layout,
				container, false);

		// The action bar placeholder in this layout gets the care-view banner as its background.
		fragmentView.findViewById(R.id.actionBarStub).setBackgroundResource(
				R.drawable.banner_care_view);

		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first fill runs here rather than in onCreateView because updateView needs
		// getActivity() to load drawables.
		updateView();
	}

	/**
	 * Rebuilds all five care rows from the currently selected plant. Each branch sets its row's
	 * icon, text and gauge again, so repeated calls do not leave stale values in those widgets.
	 */
	public void updateView() {
		final Plant selectedPlant = UserInterfaceManager.getSelectedPlant();
		// If the fragment is detached or no plant is selected, nothing is touched and the rows
		// keep whatever an earlier call showed.
		if (isDetached() || (selectedPlant == null)) {
			return;
		}
		final Resources resources = getResources();
		final String selectedPlantName = selectedPlant.getName();

		final ImageView waterCareIcon = (ImageView) fragmentView.findViewById(R.id.waterCareIcon);
		final ImageView waterGauge = (ImageView) fragmentView.findViewById(R.id.waterGauge);
		final ImageView fertilizerCareIcon = (ImageView) fragmentView
				.findViewById(R.id.fertilizerCareIcon);
		final ImageView fertilizerGauge = (ImageView) fragmentView
				.findViewById(R.id.fertilizerGauge);
		final ImageView mistCareIcon = (ImageView) fragmentView.findViewById(R.id.mistCareIcon);
		final ImageView mistGauge = (ImageView) fragmentView.findViewById(R.id.mistGauge);

		final ImageView temperatureCareIcon = (ImageView) fragmentView
				.findViewById(R.id.temperatureCareIcon);
		final ImageView temperatureGauge = (ImageView) fragmentView
				.findViewById(R.id.temperatureGauge);
		final ImageView lightCareIcon = (ImageView) fragmentView.findViewById(R.id.lightCareIcon);
		final ImageView lightGauge = (ImageView) fragmentView.findViewById(R.id.lightGauge);

		final TextView waterCareTextView = (TextView) fragmentView
				.findViewById(R.id.careViewWaterText);
		final TextView fertilizerCareTextView = (TextView) fragmentView
				.findViewById(R.id.careViewFertilizerText);
		final TextView mistCareTextView = (TextView) fragmentView
				.findViewById(R.id.careViewMistText);

		final TextView temperatureCareTextView = (TextView) fragmentView
				.findViewById(R.id.careViewTemperatureText);
		final TextView lightCareTextView = (TextView) fragmentView
				.findViewById(R.id.careViewLightText);

		final View waterCareLayout = fragmentView.findViewById(R.id.waterCareLayout);
		final View mistCareLayout = fragmentView.findViewById(R.id.mistCareLayout);
		final View fertilizerCareLayout = fragmentView.findViewById(R.id.fertilizerCareLayout);

		final View temperatureCareLayout = fragmentView.findViewById(R.id.temperatureCareLayout);
		final View lightCareLayout = fragmentView.findViewById(R.id.lightCareLayout);

		final Date now = new Date();
		final Date nextWaterAt = selectedPlant.getNextWaterAt();
		final Date nextFertilizerAt = selectedPlant.getNextFertilizerAt();
		final Date nextMistAt = selectedPlant.getNextMistAt();

		// A null next-care date leaves its difference at 0. The fertilizer and mist rows treat 0
		// as due "now", so a null date never reaches their isSameDay or isTomorrow calls.
		double dateDifferenceWater = 0;
		double dateDifferenceFertilizer = 0;
		double dateDifferenceMist = 0;
		String careText = "";
		Bitmap waterGaugeBitmap;
		Bitmap fertilizerGaugeBitmap;
		Bitmap mistGaugeBitmap;
		// One icon id is shared by the water, fertilizer and mist rows. It is reset to that row's
		// default icon before the fertilizer and mist rows are built.
		int iconId = R.drawable.water_care_view_icon;

		if (nextWaterAt != null) {
			// The difference is used as a number of days: the schedule text compares it with 7 and
			// 31 and divides it by 7 for weeks.
			dateDifferenceWater = UserInterfaceManager.getDateDifference(
					now,
					nextWaterAt);
		}
		if (nextFertilizerAt != null) {
			dateDifferenceFertilizer = UserInterfaceManager.getDateDifference(
					now,
					nextFertilizerAt);
		}
		if (nextMistAt != null) {
			dateDifferenceMist = UserInterfaceManager.getDateDifference(
					now,
					nextMistAt);
		}

		// The sensor flag decides both whether the calibration branches of the water row apply and
		// whether the temperature and light rows are filled in at all.
		final boolean isSensorAssociated = selectedPlant.isHasSmartDeviceAssociatedCheck();
		final User currentUser = UserManager.getCurrentUser();

		// Watering
		waterCareLayout.setEnabled(true);
		// The water branches are checked in order and the first match wins. Here the plant's id
		// equals its default id, so the row shows care_no_id with a disabled gauge. A disabled
		// view does not fire its click listener, so the listener attached at the end has no
		// effect.
		if (selectedPlant.getId() == selectedPlant.getDefaultId()) {
			iconId = R.drawable.calibrate_care_view_icon;
			careText = resources.getString(R.string.care_no_id);
			waterGauge.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.water_gauge_disabled));
			waterCareLayout.setEnabled(false);
		} else if (selectedPlant.getWcdCalibrationStartedAt() == null && !selectedPlant.isVdmPrecalibrated()	&& !isSensorAssociated) {
			iconId = R.drawable.calibrate_care_view_icon_glowing;
			careText = String.format(
					resources.getString(R.string.care_start_calibration_now),
					selectedPlantName);
			waterGauge.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.water_gauge_disabled));
		} else if (selectedPlant.isVdmCalibrationStartPendingCheck() && !isSensorAssociated) {
			iconId = R.drawable.calibrate_care_view_icon_glowing;
			careText = String.format(
					resources.getString(R.string.care_start_calibration_now),
					selectedPlantName);
			waterGauge.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.water_gauge_disabled));
		} else if (selectedPlant.isVdmCalibrationCheckPendingCheck() && !isSensorAssociated) {
			iconId = R.drawable.calibrate_care_view_icon_glowing;
			careText = String.format(
					resources.getString(R.string.check_soil_dry),
					resources
							.getString(R.string.now),
					selectedPlantName);
			waterGauge.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.water_gauge_disabled));
		} else if (selectedPlant.isVdmCalibrationInProgressCheck() && !isSensorAssociated) {
			final Date lastChecked = selectedPlant.getVdmLastCalibrationCheckAt();
			final String timeString;
			// "today" is shown only when the last calibration check fell on the current day. A
			// null last-check date, or any other day, gives "tomorrow".
			if (lastChecked != null && UserInterfaceManager.isSameDay(lastChecked, now)) {
				timeString = resources.getString(R.string.today);
			} else {
				timeString = resources.getString(R.string.tomorrow);
			}
			iconId = R.drawable.calibrate_care_view_icon;
			careText = String
					.format(resources
							.getString(R.string.check_soil_dry),
							timeString,
							selectedPlantName);
			waterGauge.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.water_gauge_disabled));
		} else if (selectedPlant.isAnalyzingWater()) {
			// The remaining analysis time is measured in days and then turned into an hour or day
			// phrase by getAnalyzingText.
			double daysRemaining = UserInterfaceManager
					.getDateDifference(new Date(), selectedPlant.getVdmWaterAnalyzingUntil());
			careText = resources.getString(R.string.care_analyzing_water) + " "
					+ getAnalyzingText(daysRemaining);
			waterGauge.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.water_gauge_gray_empty));
		} else if (nextWaterAt == null && !selectedPlant.isVdmWaterPendingCheck()) {
			careText = String.format(
					resources.getString(R.string.care_detail_no_water_now),
					selectedPlantName);
			waterGaugeBitmap = BitmapManager.fillWaterGauge(selectedPlant.getVdmWaterLevel(), false);
			waterGauge.setImageBitmap(waterGaugeBitmap);
		} else {
			String timeString;
			// A relative time is shown only for a future date with no pending check. A pending
			// check, or a date at or before now, falls to the "now" branch with an empty gauge.
			if (nextWaterAt != null && !selectedPlant.isVdmWaterPendingCheck() && dateDifferenceWater > 0) {
				if (UserInterfaceManager.isSameDay(nextWaterAt, now)) {
					timeString = resources.getString(R.string.today);
					waterGaugeBitmap = BitmapManager.fillWaterGauge(
							selectedPlant.getVdmWaterLevel(), false);
					waterGauge.setImageBitmap(waterGaugeBitmap);
				} else if (UserInterfaceManager.isTomorrow(now, nextWaterAt)) {
					timeString = resources.getString(R.string.tomorrow);
					waterGaugeBitmap = BitmapManager.fillWaterGauge(
							selectedPlant.getVdmWaterLevel(), false);
					waterGauge.setImageBitmap(waterGaugeBitmap);
				} else {
					waterGaugeBitmap = BitmapManager.fillWaterGauge(
							selectedPlant.getVdmWaterLevel(), false);
					waterGauge.setImageBitmap(waterGaugeBitmap);
					// Worked thresholds: 3.4 days rounds to 3, "in 3 days", and 6.6 rounds to "in
					// 7 days". 10 days gives 10/7 = 1.43, which rounds to one week, and 31 gives
					// 4.43, which rounds to 4 weeks. 45 days gives 45/31 = 1.45, one month, and 70
					// days gives 2.26, which rounds to 2 months.
					if (dateDifferenceWater < 7) {
						dateDifferenceWater = Math.round(dateDifferenceWater);
						timeString = String.format(
								resources.getString(R.string.care_in_days),
								(int) dateDifferenceWater);
					} else if (dateDifferenceWater <= 31) {
						dateDifferenceWater = Math
								.round(dateDifferenceWater / 7);
						if ((int) dateDifferenceWater == 1) {
							timeString = resources
									.getString(R.string.care_in_one_week);
						} else {
							timeString = String.format(
									resources
											.getString(R.string.care_in_weeks),
									(int) dateDifferenceWater);
						}
					} else {
						dateDifferenceWater = Math.round(dateDifferenceWater / 31);
						if ((int) dateDifferenceWater == 1) {
							timeString = resources.getString(R.string.care_in_one_month);
						} else {
							timeString = String.format(
									resources.getString(R.string.care_in_months), (int) dateDifferenceWater);
						}
					}
				}
			} else {
				timeString = resources.getString(R.string.now);
				waterGauge.setImageDrawable(ContextCompat.getDrawable(getActivity()
						,R.drawable.water_gauge_empty));

				// The icon glows only when the current user exists and has water task
				// notifications turned on. Otherwise the default water icon stays.
				if (currentUser != null && currentUser.isNotificationTaskWaterOnCheck()) {
					iconId = R.drawable.water_care_view_icon_glowing;
				}
			}
			// The format takes the plant name first and the time phrase second, so every
			// non-calibration branch above only has to choose timeString.
			careText = String.format(
					resources.getString(R.string.care_water_time),
					selectedPlantName, timeString);
		}
		waterCareIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(),iconId));

		waterCareTextView.setText(careText);

		// Fertilize
		iconId = R.drawable.fertilizer_care_view_icon;
		// When no fertilizer is needed, the gauge is filled with a fixed level of 1 instead of the
		// plant's fertilizer level.
		if (selectedPlant.isFertilizerNotNeeded()) {
			careText = String.format(
					resources.getString(R.string.care_no_fertilize),
					selectedPlantName);
			fertilizerGaugeBitmap = BitmapManager.fillFertilizerGauge(1, false);
			fertilizerGauge.setImageBitmap(fertilizerGaugeBitmap);
		} else {
			String timeString;
			// A pending check, or a difference of 0 or less (which includes a null next date),
			// means fertilizer is due "now". The glowing icon then depends on the user's
			// fertilizer notification setting.
			if (selectedPlant.isVdmFertilizerPendingCheck()	|| dateDifferenceFertilizer <= 0) {
				if (currentUser != null	&& currentUser.isNotificationTaskFertilizerOnCheck()) {
					iconId = R.drawable.fertilizer_care_view_icon_glowing;
				}
				timeString = resources.getString(R.string.now);
				fertilizerGaugeBitmap = BitmapManager.fillFertilizerGauge(selectedPlant.getVdmFertilizerLevel(), false);
				fertilizerGauge.setImageBitmap(fertilizerGaugeBitmap);
			} else {
				if (UserInterfaceManager.isSameDay(nextFertilizerAt, now)) {
					timeString = resources.getString(R.string.today);
					fertilizerGaugeBitmap = BitmapManager.fillFertilizerGauge(selectedPlant.getVdmFertilizerLevel(), false);
					fertilizerGauge.setImageBitmap(fertilizerGaugeBitmap);
				} else if (UserInterfaceManager.isTomorrow(now, nextFertilizerAt)) {
					timeString = resources.getString(R.string.tomorrow);
					fertilizerGaugeBitmap = BitmapManager.fillFertilizerGauge(selectedPlant.getVdmFertilizerLevel(), false);
					fertilizerGauge.setImageBitmap(fertilizerGaugeBitmap);
				} else {
					fertilizerGaugeBitmap = BitmapManager.fillFertilizerGauge(selectedPlant.getVdmFertilizerLevel(), false);
					fertilizerGauge.setImageBitmap(fertilizerGaugeBitmap);
					// Same day/week/month rounding as the water row. For example, 16 days gives
					// 16/7 = 2.29, which shows "in 2 weeks".
					if (dateDifferenceFertilizer < 7) {
						dateDifferenceFertilizer = Math.round(dateDifferenceFertilizer);
						timeString = String.format(resources.getString(R.string.care_in_days), (int) dateDifferenceFertilizer);
					} else if (dateDifferenceFertilizer <= 31) {
						dateDifferenceFertilizer = Math.round(dateDifferenceFertilizer / 7);
						if ((int) dateDifferenceFertilizer == 1) {
							timeString = resources.getString(R.string.care_in_one_week);
						} else {
							timeString = String.format(resources.getString(R.string.care_in_weeks),
									(int) dateDifferenceFertilizer);
						}
					} else {
						dateDifferenceFertilizer = Math.round(dateDifferenceFertilizer / 31);
						if ((int) dateDifferenceFertilizer == 1) {
							timeString = resources.getString(R.string.care_in_one_month);
						} else {
							timeString = String.format(resources.getString(R.string.care_in_months), (int) dateDifferenceFertilizer);
						}
					}
				}
			}
			careText = String.format(
					resources.getString(R.string.care_fertilize_time),
					selectedPlantName, timeString);
		}
		fertilizerCareIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(),iconId));
		fertilizerCareTextView.setText(careText);

		// Mist
		iconId = R.drawable.mist_care_view_icon;
		// The mist row follows the same rules as the fertilizer row, with its own not-needed flag,
		// pending check, notification setting and gauge.
		if (selectedPlant.isMistNotNeeded()) {
			careText = String.format(
					resources.getString(R.string.care_no_mist),
					selectedPlantName);
			mistGaugeBitmap = BitmapManager.fillMistGauge(1, false);
			mistGauge.setImageBitmap(mistGaugeBitmap);
		} else {
			String timeString;
			// As with fertilizer, a null mist date keeps its difference at 0 and lands here, so it
			// shows "now".
			if (selectedPlant.isVdmMistPendingCheck() || dateDifferenceMist <= 0) {
				if (currentUser != null && currentUser.isNotificationTaskMistOnCheck()) {
					iconId = R.drawable.mist_care_view_icon_glowing;
				}
				timeString = resources.getString(R.string.now);
				mistGaugeBitmap = BitmapManager.fillMistGauge(selectedPlant.getVdmMistLevel(), false);
				mistGauge.setImageBitmap(mistGaugeBitmap);
			} else {
				if (UserInterfaceManager.isSameDay(nextMistAt, now)) {
					timeString = resources.getString(R.string.today);
					mistGaugeBitmap = BitmapManager.fillMistGauge(selectedPlant.getVdmMistLevel(), false);
					mistGauge.setImageBitmap(mistGaugeBitmap);
				} else if (UserInterfaceManager.isTomorrow(now, nextMistAt)) {
					timeString = resources.getString(R.string.tomorrow);
					mistGaugeBitmap = BitmapManager.fillMistGauge(selectedPlant.getVdmMistLevel(), false);
					mistGauge.setImageBitmap(mistGaugeBitmap);
				} else {
					mistGaugeBitmap = BitmapManager.fillMistGauge(selectedPlant.getVdmMistLevel(), false);
					mistGauge.setImageBitmap(mistGaugeBitmap);
					if (dateDifferenceMist < 7) {
						// Rounding happens before the int cast, so 1.6 days shows as 2 days
						// instead of being cut to 1.
						dateDifferenceMist = Math.round(dateDifferenceMist);
						timeString = String.format(resources.getString(R.string.care_in_days), (int) dateDifferenceMist);
					} else if (dateDifferenceMist <= 31) {
						dateDifferenceMist = Math.round(dateDifferenceMist / 7);
						if ((int) dateDifferenceMist == 1) {
							timeString = resources.getString(R.string.care_in_one_week);
						} else {
							timeString = String.format(resources.getString(R.string.care_in_weeks), (int) dateDifferenceMist);
						}
					} else {
						dateDifferenceMist = Math.round(dateDifferenceMist / 31);
						if ((int) dateDifferenceMist == 1) {
							timeString = resources.getString(R.string.care_in_one_month);
						} else {
							timeString = String.format(resources.getString(R.string.care_in_months), (int) dateDifferenceMist);
						}
					}
				}
			}
			careText = String.format(resources.getString(R.string.care_mist_time), selectedPlantName, timeString);
		}
		mistCareIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(),iconId));
		mistCareTextView.setText(careText);

		// Handle sensor icons
		if (!isSensorAssociated) {
			// default icons if no sensor available
			temperatureCareIcon.setImageResource(R.drawable.temp_care_view_gray);
			// Without a sensor, both sensor rows show gray placeholder icons, disabled gauges and
			// empty text, and are disabled so any listener left from an earlier call does not
			// fire.
			temperatureGauge.setImageResource(R.drawable.temperature_gauge_disabled);
			temperatureCareTextView.setText("");
			temperatureCareLayout.setEnabled(false);

			lightCareIcon.setImageResource(R.drawable.light_care_view_gray);
			lightGauge.setImageResource(R.drawable.light_gauge_disabled);
			lightCareTextView.setText("");
			lightCareLayout.setEnabled(false);

			// The overlay and the prompt text are made visible here because the sensor branch
			// hides them. Both states therefore need setting on every call.
			fragmentView.findViewById(R.id.sensorFeatureOverlay).setVisibility(View.VISIBLE);
			final String wifiPlantSensorText = resources.getString(R.string.care_view_wifi_plant_sensor_text);
			TextView wifiPlantSensorTextView = (TextView)fragmentView.findViewById(R.id.careViewWifiPlantSensorText);
			wifiPlantSensorTextView.setVisibility(View.VISIBLE);
			wifiPlantSensorTextView.setText(selectedPlantName+" "+wifiPlantSensorText);
			wifiPlantSensorTextView.setTextColor(Color.LTGRAY);
			// Only in the no-sensor case does tapping the sensor area lead to the sensor screen.
			fragmentView.findViewById(R.id.sensorFeatureLayout).setOnClickListener(noSensorClickListener);
		} else {
			// Hides the prompt and overlay that a previous call without a sensor may have shown.
			fragmentView.findViewById(R.id.careViewWifiPlantSensorText).setVisibility(View.GONE);
			fragmentView.findViewById(R.id.sensorFeatureOverlay).setVisibility(View.GONE);
			int temperatureIconId = R.drawable.temperature_care_view_icon;
			int lightIconId = R.drawable.light_care_view_icon;

			// A glowing icon needs all three conditions: a pending check, a non-null user, and the
			// matching notification setting turned on.
			if (selectedPlant.isVdmTemperaturePendingCheck() && currentUser != null && currentUser.isNotificationTaskTemperatureOnCheck()) {
				temperatureIconId = R.drawable.temperature_care_view_icon_glowing;
			}
			if (selectedPlant.isVdmLightPendingCheck() && currentUser != null && currentUser.isNotificationTaskLightOnCheck()) {
				lightIconId = R.drawable.light_care_view_icon_glowing;
			}
			temperatureCareIcon.setImageResource(temperatureIconId);
			lightCareIcon.setImageResource(lightIconId);
			temperatureCareLayout.setEnabled(true);
			lightCareLayout.setEnabled(true);

			// temperature care
			if (selectedPlant.isAnalyzingTemperature()) {
				double daysRemaining = UserInterfaceManager
						.getDateDifference(new Date(), selectedPlant.getVdmTemperatureAnalyzingUntil());
				// The analyzing phrase is appended directly to the hint, with no separator added
				// here.
				temperatureCareTextView.setText(selectedPlant.getVdmTemperatureHint() + getAnalyzingText(daysRemaining));
				temperatureGauge.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.temperature_gauge_gray));
			} else {
				String instruction = selectedPlant.getVdmTemperatureInstruction();

				// An instruction that is null or empty falls back to the hint, so the text shows
				// the hint whenever no instruction is set.
				if (instruction == null || instruction.isEmpty()) {
					instruction = selectedPlant.getVdmTemperatureHint();
				}
				temperatureCareTextView.setText(instruction);

				final Bitmap temperatureGaugeBitmap = BitmapManager
						.fillTemperatureGauge(selectedPlant.getVdmTemperatureLevel(), false);
				temperatureGauge.setImageBitmap(temperatureGaugeBitmap);
			}
			// light care
			if (selectedPlant.isAnalyzingLight()) {
				double daysRemaining = UserInterfaceManager
						.getDateDifference(new Date(), selectedPlant.getVdmLightAnalyzingUntil());
				lightCareTextView.setText(selectedPlant.getVdmLightHint() + getAnalyzingText(daysRemaining));
				lightGauge.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.light_gauge_gray));
			} else {
				String instruction = selectedPlant.getVdmLightInstruction();
				if (instruction == null || instruction.isEmpty()) {
					instruction = selectedPlant.getVdmLightHint();
				}
				lightCareTextView.setText(instruction);

				final Bitmap lightGaugeBitmap = BitmapManager.fillLightGauge(selectedPlant.getVdmLightLevel(), false);
				lightGauge.setImageBitmap(lightGaugeBitmap);
			}
			// Row indices are 0 for water, 1 for mist, 2 for fertilizer, 3 for temperature and 4
			// for light. Indices 3 and 4 are attached only when a sensor is associated.
			temperatureCareLayout.setOnClickListener(new CareClickListener(3));
			lightCareLayout.setOnClickListener(new CareClickListener(4));
		}
		waterCareLayout.setOnClickListener(new CareClickListener(0));
		mistCareLayout.setOnClickListener(new CareClickListener(1));
		fertilizerCareLayout.setOnClickListener(new CareClickListener(2));
	}

	/**
	 * Static, so it keeps no reference to the fragment. Its only state is the row index given at
	 * construction.
	 */
	private static class CareClickListener implements View.OnClickListener {
		private int rowNumber;

		CareClickListener(int rowNumber) {
			this.rowNumber = rowNumber;
		}

		@Override
		public void onClick(View v) {
			// The row number is stored before the details fragment is notified and its page is
			// selected, so the index is already set when those calls run.
			UserInterfaceManager.setCareRowNumber(rowNumber);
			UserInterfaceManager.notifyGardenCareDetailsFragment();
			UserInterfaceManager.selectGardenCareDetailsPage();
		}
	}

	/**
	 * Turns a remaining time in days into a phrase. Under 1/16 day (1.5 hours), and any negative
	 * value, gives the single-hour text. 0.5 days gives round(12) = 12 hours, and 0.07 gives
	 * round(1.68) = 2 hours. From 1 up to 1.5 days gives the single-day text, and 2.6 days gives 3
	 * days.
	 */
	private String getAnalyzingText(double daysRemaining) {
		final String analyzingText;
		if (daysRemaining < 1d / 16d) {
			analyzingText = getResources().getString(R.string.care_hour_remaining);
		} else if (daysRemaining < 1) {
			final int hours = (int) Math.round(24 * daysRemaining);
			analyzingText = String.format(getResources().getString(R.string.care_hours_remaining), hours);
		} else if (daysRemaining < 1.5) {
			analyzingText = getResources().getString(R.string.care_day_remaining);
		} else {
			final int days = (int) Math.round(daysRemaining);
			analyzingText = String.format(getResources().getString(R.string.care_days_remaining), days);
		}
		return analyzingText;
	}

	/**
	 * Reads the selected plant when the tap happens, not the plant captured by updateView. The
	 * plant's name is passed along when the current fragment is replaced with
	 * GardenSensorFragment, after the fragment manager's release call.
	 */
	private View.OnClickListener noSensorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FragmentInstantiationManager.releaseFragment();
			UserInterfaceManager.replaceCurrentFragment(GardenSensorFragment.class
					.getName(), UserInterfaceManager.getSelectedPlant().getName());
			}
	};
}
