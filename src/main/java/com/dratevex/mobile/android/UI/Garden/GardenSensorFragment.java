/*
 * Shows the sensor screen for the plant currently selected in UserInterfaceManager. onCreateView
 * builds one of two button sets: reconfigure and dissociate if that plant has a device associated,
 * or configure, associate and buy if it does not. updateView later fills the readings,
 * transmission and battery fields from a Device, so it needs the fragmentView that onCreateView
 * stored. Associate and dissociate each wrap the selected plant in a transaction, pass it to
 * PersistentManager.updateChange and then navigate up; dissociate first asks for confirmation in a
 * dialog.
 */
package com.dratevex.mobile.android.UI.Garden;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevex.mobile.android.Managers.DeviceManager;
import com.dratevex.mobile.android.Managers.NavigationManager;
import com.dratevex.mobile.android.Managers.NotificationManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.PreferenceManager;
import com.dratevex.mobile.android.Managers.TabManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Model.Device;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.R;
import com.dratevex.mobile.android.Transaction.AssociateSensorTransaction;
import com.dratevex.mobile.android.Transaction.DissociateSensorTransaction;
import com.dratevex.mobile.android.Transaction.Transaction;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GardenSensorFragment extends Fragment {
    /**
     * Root view inflated in onCreateView. updateView reads it, so it stays null until onCreateView
     * has run.
     */
    View fragmentView;

    /**
     * Used by the button in the no-device layout; it only shows the not-supported message.
     */
    private View.OnClickListener configureSensorListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showNotSupportedNotification();
        }
    };

    /**
     * Opens the buy_sensor_url string resource with an ACTION_VIEW intent, which leaves the choice
     * of app, usually a browser, to the system.
     */
    private View.OnClickListener buySensorListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String url = getResources().getString(R.string.buy_sensor_url);
            Uri uri = Uri.parse(url);
            Intent goToWeb = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToWeb);
        }
    };

    /**
     * Records an association transaction for the selected plant and navigates up. Unlike
     * dissociateSensor, it leaves the plant's own device fields unchanged.
     */
    private View.OnClickListener associateSensorListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Plant selectedPlant = UserInterfaceManager.getSelectedPlant();
            Transaction transaction = new AssociateSensorTransaction(selectedPlant);
            PersistentManager.updateChange(transaction);
            NavigationManager.navigateUp();
        }
    };

    private View.OnClickListener reconfigureSensorListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showNotSupportedNotification();
        }
    };

    /**
     * Asks for confirmation before dissociating; dissociateSensor runs only from the dialog's
     * positive button.
     */
    private View.OnClickListener dissociateSensorListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String messageText;
            String okButtonText;
            String cancelButtonText;
            DialogInterface.OnClickListener dismissListener;
            DialogInterface.OnClickListener dissociateListener;
            Resources resources = getResources();
            // The shared dismiss listener is reused for the cancel button, so cancelling changes
            // nothing.
            dismissListener = NotificationManager.getDismissListener();
            dissociateListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    GardenSensorFragment.this.dissociateSensor();
                }
            };
            messageText = resources.getString(R.string.dissociate_confirmation_dialog);
            okButtonText = NotificationManager.getOkText();
            cancelButtonText = resources.getString(R.string.button_cancel);
            // Positive button: OK, which dissociates. Negative button: cancel, which only closes the
            // dialog.
            NotificationManager.showNotification(messageText, okButtonText, cancelButtonText, dissociateListener, dismissListener, true);
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, for
     * example after a configuration change.
     */
    public GardenSensorFragment() {
    }

    /**
     * Inflates the sensor layout, gives both pagers new adapters and picks the button set. The
     * readings adapter set here is the one updateView casts back and updates later.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = layoutInflater.inflate(R.layout.garden_sensor_layout, container, false);

        ViewPager sensorReadingsViewPager = (ViewPager) fragmentView.findViewById(R.id.pagerGardenSensorReadings);
        SensorPagerAdapterReadings adapterReadings = new SensorPagerAdapterReadings();
        sensorReadingsViewPager.setAdapter(adapterReadings);

        ViewPager sensorInfoViewPager = (ViewPager) fragmentView.findViewById(R.id.pagerGardenSensorInfo);
        SensorPagerAdapterInfo adapterInfo = new SensorPagerAdapterInfo();
        sensorInfoViewPager.setAdapter(adapterInfo);

        // The plant must be non-null and have a device associated for the sensor layout; in every
        // other case, including no selection, the add-sensor layout is used.
        Plant selectedPlant = UserInterfaceManager.getSelectedPlant();
        if (selectedPlant != null && selectedPlant.isHasSmartDeviceAssociatedCheck()) {
            DeviceManager.updatePlantSensor(selectedPlant);
            TabManager.setTitleOfActionBar(selectedPlant.getName());
            Button reconfigureSensorButton = (Button) fragmentView.findViewById(R.id.sensorViewButtonOne);
            reconfigureSensorButton.setText(getResources().getString(R.string.reconfigure_sensor));
            reconfigureSensorButton.setOnClickListener(reconfigureSensorListener);
            Button dissociateSensorButton = (Button) fragmentView.findViewById(R.id.sensorViewButtonTwo);
            dissociateSensorButton.setText(getResources().getString(R.string.dissociate_sensor));
            dissociateSensorButton.setOnClickListener(dissociateSensorListener);
            // Red text marks dissociate as the destructive action.
            dissociateSensorButton.setTextColor(getResources().getColor(R.color.button_red));

            // INVISIBLE rather than GONE keeps the third button's space, so the other two buttons
            // stay in the same place in both modes.
            Button buttonThree = (Button) fragmentView.findViewById(R.id.sensorViewButtonThree);
            buttonThree.setVisibility(View.INVISIBLE);
        } else {
            // Without a device there is no indoor or outdoor banner to show, so the add-sensor
            // banner is used instead; updateView replaces the banner once device data arrives.
            fragmentView.findViewById(R.id.actionBarStub).setBackgroundResource(R.drawable.banner_add_sensor);
            Button configureSensorButton = (Button) fragmentView.findViewById(R.id.sensorViewButtonOne);
            configureSensorButton.setText(getResources().getString(R.string.configure_sensor));
            configureSensorButton.setOnClickListener(configureSensorListener);
            Button associateSensorButton = (Button) fragmentView.findViewById(R.id.sensorViewButtonTwo);
            associateSensorButton.setText(getResources().getString(R.string.associate_sensor));
            associateSensorButton.setOnClickListener(associateSensorListener);
            Button buySensorButton = (Button) fragmentView.findViewById(R.id.sensorViewButtonThree);
            buySensorButton.setText(getResources().getString(R.string.buy_sensor));
            buySensorButton.setOnClickListener(buySensorListener);
        }

        // Posting defers the title colour change until after the current message queue work, once
        // the view is in place. By then the fragment may have been removed, so run checks isAdded
        // and !isDetached before touching the action bar.
        fragmentView.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && !isDetached()) {
                    TabManager.setTitleColorOfActionBar(Color.WHITE);
                }
            }
        });
        return fragmentView;
    }

    /**
     * Fills every sensor field from device. It does nothing unless the selected plant still has a
     * device associated, so a call that arrives after dissociation changes nothing. It needs a
     * non-null device and the fragmentView from onCreateView.
     */
    public void updateView(Device device) {
        Plant selectedPlant = UserInterfaceManager.getSelectedPlant();
        if (selectedPlant != null && selectedPlant.isHasSmartDeviceAssociatedCheck()) {
            Context context = getActivity();
            Resources resources = getResources();

            // The hardware generation goes to the readings adapter, whose pages can then depend on
            // the sensor version.
            int versionNumber = device.getHardwareGenerationVersionNumber();

            ViewPager readingsViewPager = (ViewPager) fragmentView.findViewById(R.id.pagerGardenSensorReadings);
            SensorPagerAdapterReadings readingsAdapter = (SensorPagerAdapterReadings) readingsViewPager.getAdapter();
            // Marks the adapter initialized and sets the version before notifyDataSetChanged, so
            // the pager rebuilds its pages with both values in place.
            readingsAdapter.setInitialized();
            readingsAdapter.setSensorVersion(versionNumber);
            readingsAdapter.notifyDataSetChanged();

            Date waterTimeDate = device.getRecentSoilmoistureReadingTime();
            Date temperatureAmbientTimeDate = device.getRecentTemperatureReadingTime();
            Date temperatureSoilTimeDate = device.getRecentSoiltemperatureReadingTime();
            Date lightTimeDate = device.getRecentLightReadingTime();
            Date irTimeDate = device.getRecentIrlightReadingTime();
            Date associatedSinceDate = device.getAssociatedSince();
            Date lastTransmissionDate = device.getLastTransmission();
            Date nextTransmissionDate = device.getNextTransmission();

            // A fixed 24-hour time in Locale.US, while the date part below uses the device's
            // locale date format. For example, a reading at 14:05 on a UK phone becomes a bold
            // 14:05 with the local short date on the next line.
            SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH:mm", Locale.US);

            float batteryLevel = device.getVirtualBatteryLevel();

            // Whole hours from now until nextTransmission, so the date must be non-null. For
            // example, 5 h 10 min from now gives 5 and 45 min gives 0.
            int nextTransmissionHours = (int) ((nextTransmissionDate.getTime() - new Date().getTime()) / DateUtils.HOUR_IN_MILLIS);

            String waterSensorValue = device.getRecentSoilmoistureReadingValue();
            String temperatureAmbientSensorValue = device.getRecentTemperatureReadingValue();
            String temperatureSoilSensorValue = device.getRecentSoiltemperatureReadingValue();
            String lightSensorValue = device.getRecentLightReadingValue();
            String irSensorValue = device.getRecentIrlightReadingValue();

            // Each time string is small HTML: the time in bold, a line break, then the date.
            // Html.fromHtml turns it into styled text further down.
            String waterTimeValue = "<b>" + dateFormatTime.format(waterTimeDate) + "</b><br />" + DateFormat.getDateFormat(context).format(waterTimeDate);
            String temperatureAmbientTimeValue = "<b>" + dateFormatTime.format(temperatureAmbientTimeDate) + "</b><br />" + DateFormat.getDateFormat(context).format(temperatureAmbientTimeDate);
            String temperatureSoilTimeValue;
            // Soil temperature and IR may have no reading time. A plain "-" is shown for them,
            // while water, ambient temperature and light are formatted without a null check.
            if (temperatureSoilTimeDate == null) {
                temperatureSoilTimeValue = "-";
            } else {
                temperatureSoilTimeValue = "<b>" + dateFormatTime.format(temperatureSoilTimeDate) + "</b><br />" + DateFormat.getDateFormat(context).format(temperatureSoilTimeDate);
            }
            String lightTimeValue = "<b>" + dateFormatTime.format(lightTimeDate) + "</b><br />" + DateFormat.getDateFormat(context).format(lightTimeDate);
            String irTimeValue;
            if (irTimeDate == null) {
                irTimeValue = "-";
            } else {
                irTimeValue = "<b>" + dateFormatTime.format(irTimeDate) + "</b><br />" + DateFormat.getDateFormat(context).format(irTimeDate);
            }

            String macAddress = device.getMacAddress();
            // Uses the default-locale date-and-time format of java.text.DateFormat, unlike the
            // fixed HH:mm used for the reading times.
            String associatedSince = SimpleDateFormat.getDateTimeInstance().format(associatedSinceDate);
            String lastTransmission = SimpleDateFormat.getDateTimeInstance().format(lastTransmissionDate);
            String nextTransmission;
            // Anything up to one whole hour, including zero and negative values when the next
            // transmission is already past, shows the "within one hour" text. For example, 3 h 20
            // min away gives 3, so the text is the sensor_send_in string, " 3 ", and the hours
            // string.
            if (nextTransmissionHours <= 1) {
                nextTransmission = resources.getString(R.string.sensor_view_next_transmission_one_hour);
            } else {
                nextTransmission = resources.getString(R.string.sensor_send_in) + " " + nextTransmissionHours + " " + resources.getString(R.string.hours);
            }

            // The level is a fraction, so 0.456 becomes 45.6, rounds to 46 and shows as "46 %".
            String batteryStatusText = Math.round(batteryLevel * 100) + " %";

            int bannerResource;
            // Only the exact string "outdoor" picks the outdoor banner; any other product type
            // gets the indoor one.
            if (device.getHardwareProductType().equals("outdoor")) {
                bannerResource = R.drawable.banner_outdoor;
            } else {
                bannerResource = R.drawable.banner_indoor;
            }
            fragmentView.findViewById(R.id.actionBarStub).setBackgroundResource(bannerResource);

            Drawable batteryStatusImage = retrieveBatteryStatusImage(batteryLevel);

            TextView waterDataTextView = (TextView) fragmentView.findViewById(R.id.sensorViewWaterDataText);
            TextView temperatureAmbientDataTextView = (TextView) fragmentView.findViewById(R.id.sensorViewTemperatureAmbientDataText);
            TextView temperatureSoilDataTextView = (TextView) fragmentView.findViewById(R.id.sensorViewTemperatureSoilDataText);
            TextView lightDataTextView = (TextView) fragmentView.findViewById(R.id.sensorViewLightDataText);
            TextView irDataTextView = (TextView) fragmentView.findViewById(R.id.sensorViewIrDataText);
            waterDataTextView.setText(waterSensorValue);
            temperatureAmbientDataTextView.setText(temperatureAmbientSensorValue);
            // findViewById returns null when the inflated layout has no such view, so soil
            // temperature, light and IR are filled only where the layout has them. Water and
            // ambient temperature are written without this check.
            if (temperatureSoilDataTextView != null) {
                temperatureSoilDataTextView.setText(temperatureSoilSensorValue);
            }
            if (lightDataTextView != null) {
                lightDataTextView.setText(lightSensorValue);
            }
            if (irDataTextView != null) {
                irDataTextView.setText(irSensorValue);
            }

            TextView waterDateTextView = (TextView) fragmentView.findViewById(R.id.sensorViewWaterDate);
            TextView temperatureAmbientDateTextView = (TextView) fragmentView.findViewById(R.id.sensorViewTemperatureAmbientDate);
            TextView temperatureSoilDateTextView = (TextView) fragmentView.findViewById(R.id.sensorViewTemperatureSoilDate);
            TextView lightDateTextView = (TextView) fragmentView.findViewById(R.id.sensorViewLightDate);
            TextView irDateTextView = (TextView) fragmentView.findViewById(R.id.sensorViewIrDate);
            // The same three optional views are null-checked again for their date fields.
            waterDateTextView.setText(Html.fromHtml(waterTimeValue));
            temperatureAmbientDateTextView.setText(Html.fromHtml(temperatureAmbientTimeValue));
            if (temperatureSoilDateTextView != null) {
                temperatureSoilDateTextView.setText(Html.fromHtml(temperatureSoilTimeValue));
            }
            if (lightDateTextView != null) {
                lightDateTextView.setText(Html.fromHtml(lightTimeValue));
            }
            if (irDateTextView != null) {
                irDateTextView.setText(Html.fromHtml(irTimeValue));
            }
            TextView sensorVersionTextView = (TextView) fragmentView.findViewById(R.id.sensorViewSensorVersion);
            sensorVersionTextView.setText(device.getHardwareProductName());

            TextView macTextView = (TextView) fragmentView.findViewById(R.id.sensorViewMacAddress);
            macTextView.setText(macAddress);
            TextView associatedSinceTextView = (TextView) fragmentView.findViewById(R.id.sensorViewAssociatedSince);
            associatedSinceTextView.setText(associatedSince);
            TextView lastTransmissionTextView = (TextView) fragmentView.findViewById(R.id.sensorViewLastTransmission);
            lastTransmissionTextView.setText(lastTransmission);
            TextView nextTransmissionTextView = (TextView) fragmentView.findViewById(R.id.sensorViewNextTransmission);
            nextTransmissionTextView.setText(nextTransmission);
            TextView batteryTextView = (TextView) fragmentView.findViewById(R.id.sensorViewBatteryStatusText);
            batteryTextView.setText(batteryStatusText);
            ImageView batteryImageView = (ImageView) fragmentView.findViewById(R.id.sensorViewBatteryImage);
            batteryImageView.setImageDrawable(batteryStatusImage);

            // Brings the content to full opacity now that every field holds device data.
            fragmentView.findViewById(R.id.sensorViewContent).setAlpha(1.0F);

            // The outdated-readings hint is shown only while the stored preference is true, with
            // true as the default. Choosing "do not show again" writes false, so later calls skip
            // the dialog.
            if (device.areReadingsOutdated() && PreferenceManager.getBooleanPreference(R.string.push_sensor_button_notification_file_name, R.string.push_sensor_button_notification_value_name, true)) {
                DialogInterface.OnClickListener onClickOkDialogListener = NotificationManager.getDismissListener();
                DialogInterface.OnClickListener onClickDismissDialogListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        PreferenceManager.editBooleanPreference(R.string.push_sensor_button_notification_file_name, R.string.push_sensor_button_notification_value_name, false);
                    }
                };
                String messageText = resources.getString(R.string.sensor_button_notification_text);
                String okButtonText = NotificationManager.getOkText();
                String dismissButtonText = resources.getString(R.string.do_not_show_again);
                // Arguments follow the same order as the dissociate dialog. The do-not-show-again
                // text and its listener fill the positive slot, and OK with the plain dismiss
                // listener fill the negative slot, so OK only closes the dialog.
                NotificationManager.showNotification(messageText, dismissButtonText, okButtonText, onClickDismissDialogListener, onClickOkDialogListener, true);
            }
        }
    }

    /**
     * Maps a 0–1 battery fraction onto twelve images in steps of one twelfth, with battery_12 for
     * the lowest band and battery_01 for the highest. For example, 0.30 is not below 0.25 but is
     * below 0.3333, so it gets battery_09. Values below zero fall into battery_12. Values of 1 or
     * more, and NaN, fail every comparison and get battery_01.
     */
    private Drawable retrieveBatteryStatusImage(float batteryLevel) {
        FragmentActivity activity = getActivity();
        Drawable batteryDrawable;
        // Each bound is k/12 written as a float, and the checks run in ascending order, so the
        // first bound the level is below picks the image.
        if (batteryLevel < 0.0833333333333F) {
            batteryDrawable = ContextCompat.getDrawable(activity, R.drawable.battery_12);
        } else if (batteryLevel < 0.1666666666667F) {
            batteryDrawable = ContextCompat.getDrawable(activity, R.drawable.battery_11);
        } else if (batteryLevel < 0.25F) {
            batteryDrawable = ContextCompat.getDrawable(activity, R.drawable.battery_10);
        } else if (batteryLevel < 0.3333333333333F) {
            batteryDrawable = ContextCompat.getDrawable(activity, R.drawable.battery_09);
        } else if (batteryLevel < 0.4166666666667F) {
            batteryDrawable = ContextCompat.getDrawable(activity, R.drawable.battery_08);
        } else if (batteryLevel < 0.5F) {
            batteryDrawable = ContextCompat.getDrawable(activity, R.drawable.battery_07);
        } else if (batteryLevel < 0.5833333333333F) {
            batteryDrawable = ContextCompat.getDrawable(activity, R.drawable.battery_06);
        } else if (batteryLevel < 0.6666666666667F) {
            batteryDrawable = ContextCompat.getDrawable(activity, R.drawable.battery_05);
        } else if (batteryLevel < 0.75F) {
            batteryDrawable = ContextCompat.getDrawable(activity, R.drawable.battery_04);
        } else if (batteryLevel < 0.8333333333333F) {
            batteryDrawable = ContextCompat.getDrawable(activity, R.drawable.battery_03);
        } else if (batteryLevel < 0.9166666666667F) {
            batteryDrawable = ContextCompat.getDrawable(activity, R.drawable.battery_02);
        } else {
            batteryDrawable = ContextCompat.getDrawable(activity, R.drawable.battery_01);
        }
        return batteryDrawable;
    }

    /**
     * Records the dissociation transaction first, then clears the plant's association flag and
     * device so the redraw shows it without a sensor. It needs a selected plant.
     */
    private void dissociateSensor() {
        Plant selectedPlant = UserInterfaceManager.getSelectedPlant();
        Transaction transaction = new DissociateSensorTransaction(selectedPlant);
        PersistentManager.updateChange(transaction);
        selectedPlant.setHasSmartDeviceAssociated(false);
        selectedPlant.setDevice(null);
        // The garden-care overview page is selected and the plant redrawn before navigating up, so
        // the screen reached on the way back already shows the plant without its sensor.
        UserInterfaceManager.selectGardenCareOverviewPage();
        UserInterfaceManager.redrawPlantNotPersistent(selectedPlant);
        NavigationManager.navigateUp();
    }

    /**
     * Shared by the configure and reconfigure buttons; it shows the not_supported_use_web message
     * through NotificationManager's one-argument showNotification.
     */
    protected void showNotSupportedNotification() {
        String messageText = getResources().getString(R.string.not_supported_use_web);
        NotificationManager.showNotification(messageText);
    }
}
