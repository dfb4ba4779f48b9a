/*
 * Builds the settings screen: it loads the current user's notification switches and preferred
 * delivery time into the widgets, then turns each user edit into a Transaction handed to
 * PersistentManager.updateChange. The task checkboxes save through their checked-change listeners,
 * and their labels only toggle the box, so the same listener does the saving. The weather-forecast
 * row depends on PersistentManager's preconditions, is refreshed in both onCreateView and
 * onResume, and leads to the location screen through showMap after a Google Play services check.
 * Login, register and location screens open by swapping fragments through UserInterfaceManager,
 * and clearing app data asks for confirmation first.
 */
package com.dratevex.mobile.android.UI.Settings;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.dratevex.mobile.android.Managers.NotificationManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.TabManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Managers.UserManager;
import com.dratevex.mobile.android.Model.User;
import com.dratevex.mobile.android.R;
import com.dratevex.mobile.android.Transaction.SettingsChangeFertilizeTaskTransaction;
import com.dratevex.mobile.android.Transaction.SettingsChangeLightTaskTransaction;
import com.dratevex.mobile.android.Transaction.SettingsChangeMistTaskTransaction;
import com.dratevex.mobile.android.Transaction.SettingsChangePreferredTimeTransaction;
import com.dratevex.mobile.android.Transaction.SettingsChangeTemperatureTaskTransaction;
import com.dratevex.mobile.android.Transaction.SettingsChangeWaterTaskTransaction;
import com.dratevex.mobile.android.Transaction.Transaction;
import com.dratevex.mobile.android.Transaction.UserLocationChangeTransaction;

import java.util.Calendar;
import java.util.Date;

public class SettingsFragment extends Fragment {
    /**
     * The widget fields are assigned in onCreateView and read later by the listeners, so every
     * listener depends on the view having been created.
     */
    private CheckBox waterCheckBox;
    private CheckBox fertilizerCheckBox;
    private CheckBox mistCheckBox;
    private CheckBox temperatureCheckBox;
    private CheckBox lightCheckBox;
    private CheckBox weatherForecastCheckBox;
    private TextView deliveryTimeTextView;
    /**
     * Holds the picker shown most recently so onTimeSetListener can cancel it after a time is
     * chosen; it is null until the delivery time is first tapped.
     */
    private TimePickerDialog timePickerDialog;
    private TextView weatherForecastDescription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment framework adds the
        // returned view to the container itself.
        View view = inflater.inflate(R.layout.settings_layout, container, false);
        Resources resources = getResources();

        waterCheckBox = (CheckBox) view.findViewById(R.id.settingsWaterCheckBox);
        fertilizerCheckBox = (CheckBox) view.findViewById(R.id.settingsFertilizerCheckBox);
        mistCheckBox = (CheckBox) view.findViewById(R.id.settingsMistCheckBox);
        temperatureCheckBox = (CheckBox) view.findViewById(R.id.settingsTemperatureCheckBox);
        lightCheckBox = (CheckBox) view.findViewById(R.id.settingsLightCheckBox);
        weatherForecastCheckBox = (CheckBox) view.findViewById(R.id.settingsWeatherForecastCheckBox);
        deliveryTimeTextView = (TextView) view.findViewById(R.id.settingsDeliveryTime);
        TextView usernameTextView = (TextView) view.findViewById(R.id.settingsUserNameText);
        Button loginButton = (Button) view.findViewById(R.id.settingsLoginButton);
        Button registerButton = (Button) view.findViewById(R.id.settingsRegisterButton);
        Button clearDataButton = (Button) view.findViewById(R.id.settingsDataClear);
        TextView waterTextView = (TextView) view.findViewById(R.id.settingsWaterTextView);
        TextView fertilizerTextView = (TextView) view.findViewById(R.id.settingsFertilizerTextView);
        TextView mistTextView = (TextView) view.findViewById(R.id.settingsMistTextView);
        TextView temperatureTextView = (TextView) view.findViewById(R.id.settingsTemperatureTextView);
        TextView lightTextView = (TextView) view.findViewById(R.id.settingsLightTextView);
        TextView deliveryTimeTextDescription = (TextView) view.findViewById(R.id.settingsDeliveryTimeTextView);
        weatherForecastDescription = (TextView) view.findViewById(R.id.settingsWeatherForecastDescriptionText);

        // With no current user, a local default is shown instead: interim, all five tasks on, and
        // a preferred time of now. It is only used to fill the widgets and is not stored or passed
        // on here.
        User currentUser = UserManager.getCurrentUser();
        if (currentUser == null) {
            currentUser = new User(true);
            currentUser.setNotificationTaskWaterOn(true);
            currentUser.setNotificationTaskFertilizerOn(true);
            currentUser.setNotificationTaskMistOn(true);
            currentUser.setNotificationTaskTemperatureOn(true);
            currentUser.setNotificationTaskLightOn(true);
            currentUser.setNotificationPreferredTime(new Date());
        }

        // The checkboxes are filled before any listener is attached, because setChecked fires an
        // OnCheckedChangeListener and would otherwise save a transaction for every initial value.
        waterCheckBox.setChecked(currentUser.isNotificationTaskWaterOnCheck());
        fertilizerCheckBox.setChecked(currentUser.isNotificationTaskFertilizerOnCheck());
        mistCheckBox.setChecked(currentUser.isNotificationTaskMistOnCheck());
        temperatureCheckBox.setChecked(currentUser.isNotificationTaskTemperatureOnCheck());
        lightCheckBox.setChecked(currentUser.isNotificationTaskLightOnCheck());

        // Called before the click listener is attached; setChecked does not trigger an
        // OnClickListener anyway, so this only updates the display.
        updateWeatherIntegrationSetting();

        waterCheckBox.setOnCheckedChangeListener(waterNotificationListener);
        fertilizerCheckBox.setOnCheckedChangeListener(fertilizerNotificationListener);
        mistCheckBox.setOnCheckedChangeListener(mistNotificationListener);
        temperatureCheckBox.setOnCheckedChangeListener(temperatureNotificationListener);
        lightCheckBox.setOnCheckedChangeListener(lightNotificationListener);
        // The weather box uses a click listener rather than a checked-change listener, so the
        // programmatic setChecked calls in updateWeatherIntegrationSetting and showMap never start
        // a location change.
        weatherForecastCheckBox.setOnClickListener(weatherForecastCheckBoxListener);

        // Tapping a label flips its checkbox, and that flip fires the box's checked-change
        // listener, which saves the new value.
        waterTextView.setOnClickListener(waterNotificationClickListener);
        fertilizerTextView.setOnClickListener(fertilizerNotificationClickListener);
        mistTextView.setOnClickListener(mistNotificationClickListener);
        temperatureTextView.setOnClickListener(temperatureNotificationClickListener);
        lightTextView.setOnClickListener(lightNotificationClickListener);
        weatherForecastDescription.setOnClickListener(weatherForecastClickListener);

        // Only the hour and minute of the stored date are used; the day part is ignored for
        // display.
        Date deliveryTime = currentUser.getNotificationPreferredTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(deliveryTime);
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        adjustDeliveryTime(hourOfDay, minute);
        deliveryTimeTextView.setOnClickListener(deliveryTimeClickListener);
        deliveryTimeTextDescription.setOnClickListener(deliveryTimeClickListener);

        if (currentUser.isInterimCheck()) {
            usernameTextView.setText(resources.getString(R.string.settings_no_user_name));
            loginButton.setText(resources.getString(R.string.settings_login_button));
        }
        else {
            usernameTextView.setText(currentUser.getEmail());
            loginButton.setText(resources.getString(R.string.settings_switch_button));
        }

        loginButton.setOnClickListener(userLoginClickListener);
        registerButton.setOnClickListener(userRegisterClickListener);
        // ActivityManager.clearApplicationUserData exists from API 19 (KitKat) on, so on older
        // devices both the button and its whole section are hidden and no listener is attached.
        if (android.os.Build.VERSION_CODES.KITKAT <= android.os.Build.VERSION.SDK_INT) {
            clearDataButton.setOnClickListener(clearDataClickListener);
        }
        else {
            clearDataButton.setVisibility(View.GONE);
            view.findViewById(R.id.settingsData).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preconditions and the enabled flag are read again on every resume, so the row
        // reflects any change made while another screen, such as the location screen, was in
        // front.
        updateWeatherIntegrationSetting();
    }

    /**
     * When the preconditions fail, the checkbox is made INVISIBLE (it keeps its layout space), and
     * the description gets LinkMovementMethod so links in its text can be tapped. When they hold,
     * the checkbox is shown and link handling is removed, so a tap on the text reaches
     * weatherForecastClickListener instead.
     */
    private void updateWeatherIntegrationSetting() {
        boolean preconditions = PersistentManager.checkWeatherForecastPreconditions();

        int weatherForecastTextResource;
        if (preconditions) {
            weatherForecastTextResource = R.string.weather_forecast_description_with_sensor;
        } else {
            weatherForecastTextResource = R.string.weather_forecast_description_without_sensor;
        }

        weatherForecastDescription.setText(getResources().getString(weatherForecastTextResource));
        weatherForecastCheckBox.setChecked(PersistentManager.isWeatherForecastEnabled());
        weatherForecastCheckBox.setVisibility(preconditions ? View.VISIBLE : View.INVISIBLE);
        weatherForecastDescription.setMovementMethod(preconditions ? null : LinkMovementMethod.getInstance());
    }

    /**
     * Shows the chosen time, then saves it as today's date with the picked hour and minute.
     * Seconds and milliseconds keep the current clock's values. For example, picking 7 and 5
     * displays "    07 : 05".
     */
    private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            adjustDeliveryTime(hourOfDay, minute);

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);

            Transaction transaction = new SettingsChangePreferredTimeTransaction(calendar.getTime());
            PersistentManager.updateChange(transaction);

            // The picker field is only set by deliveryTimeClickListener, so this callback assumes
            // the picker was opened from there.
            timePickerDialog.cancel();
        }
    };

    private OnClickListener deliveryTimeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            User currentUser = UserManager.getCurrentUser();
            // Without a current user the picker starts at now, as the screen's default does.
            Date deliveryTime = currentUser != null ? currentUser.getNotificationPreferredTime() : new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(deliveryTime);
            int hours = calendar.get(Calendar.HOUR_OF_DAY);
            int minutes = calendar.get(Calendar.MINUTE);
            // The final false sets is24HourView, so the picker uses the 12-hour format even though
            // the label shows hours 0 to 23.
            timePickerDialog = new TimePickerDialog(getActivity(), onTimeSetListener, hours, minutes, false);
            timePickerDialog.show();
        }
    };

    /**
     * The five task listeners follow the same pattern: the new checked state is wrapped in its
     * task-specific transaction and saved straight away, one transaction per toggle.
     */
    private CompoundButton.OnCheckedChangeListener waterNotificationListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Transaction transaction = new SettingsChangeWaterTaskTransaction(isChecked);
            PersistentManager.updateChange(transaction);
        }
    };

    private CompoundButton.OnCheckedChangeListener fertilizerNotificationListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Transaction transaction = new SettingsChangeFertilizeTaskTransaction(isChecked);
            PersistentManager.updateChange(transaction);
        }
    };

    private CompoundButton.OnCheckedChangeListener mistNotificationListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Transaction transaction = new SettingsChangeMistTaskTransaction(isChecked);
            PersistentManager.updateChange(transaction);
        }
    };

    private CompoundButton.OnCheckedChangeListener temperatureNotificationListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Transaction transaction = new SettingsChangeTemperatureTaskTransaction(isChecked);
            PersistentManager.updateChange(transaction);
        }
    };

    private CompoundButton.OnCheckedChangeListener lightNotificationListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Transaction transaction = new SettingsChangeLightTaskTransaction(isChecked);
            PersistentManager.updateChange(transaction);
        }
    };

    private OnClickListener weatherForecastCheckBoxListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // A CheckBox has already toggled its state when onClick runs, so isChecked is the new
            // value. Turning the box on opens the map, while turning it off commits a location
            // change with both values null, directly rather than through
            // PersistentManager.updateChange.
            if (weatherForecastCheckBox.isChecked()) {
                showMap();
            } else {
                UserLocationChangeTransaction transaction = new UserLocationChangeTransaction(UserManager.getCurrentUser(), null, null);
                transaction.commit();
            }
        }
    };

    private OnClickListener waterNotificationClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            waterCheckBox.setChecked(!waterCheckBox.isChecked());
        }
    };

    private OnClickListener fertilizerNotificationClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            fertilizerCheckBox.setChecked(!fertilizerCheckBox.isChecked());
        }
    };

    private OnClickListener mistNotificationClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            mistCheckBox.setChecked(!mistCheckBox.isChecked());
        }
    };

    private OnClickListener temperatureNotificationClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            temperatureCheckBox.setChecked(!temperatureCheckBox.isChecked());
        }
    };

    private OnClickListener lightNotificationClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            lightCheckBox.setChecked(!lightCheckBox.isChecked());
        }
    };

    private OnClickListener weatherForecastClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The description opens the map only when the preconditions hold; otherwise its text
            // carries links that LinkMovementMethod handles.
            if (PersistentManager.checkWeatherForecastPreconditions()) {
                showMap();
            }
        }
    };

    /**
     * Login and register replace this fragment, passing the target class name and a localized
     * action-bar title.
     */
    private OnClickListener userLoginClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String loginTitle = getResources().getString(R.string.login_title);
            UserInterfaceManager.replaceCurrentFragment(SettingsUserLoginFragment.class.getName(), loginTitle);
        }
    };

    private OnClickListener userRegisterClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String registerTitle = getResources().getString(R.string.register_title);
            UserInterfaceManager.replaceCurrentFragment(SettingsUserRegisterFragment.class.getName(), registerTitle);
        }
    };

    /**
     * Only the positive button of the confirmation clears data; cancel uses NotificationManager's
     * shared cancel listener. The final false argument is passed through to showNotification.
     */
    private OnClickListener clearDataClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Resources resources = getResources();
            String message = resources.getString(getClearDataMessageId());
            String okText = resources.getString(R.string.button_ok);
            String cancelText = resources.getString(R.string.button_cancel);
            DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    clearApplicationData();
                }
            };
            NotificationManager.showNotification(message, okText, cancelText, positiveClickListener, NotificationManager.getCancelListener(), false);
        }
    };

    /**
     * Zero-pads each part to two digits and prefixes four spaces; for example, 9 and 30 become "
     * 09 : 30". Values of 10 and above, such as 23 and 45, are used as they are: "    23 : 45".
     */
    private void adjustDeliveryTime(int hourOfDay, int minute) {
        String hourOfDayString = "" + hourOfDay;
        String minuteString = "" + minute;
        if (hourOfDay < 10) {
            hourOfDayString = "0" + hourOfDay;
        }
        if (minute < 10) {
            minuteString = "0" + minute;
        }

        deliveryTimeTextView.setText("    " + hourOfDayString + " : " + minuteString);
    }

    private int getClearDataMessageId(){
        // Without a current user the screen shows the interim default, so its message is used.
        User currentUser = UserManager.getCurrentUser();
        return currentUser == null || currentUser.isInterimCheck() ? R.string.settings_data_clear_message_interim : R.string.settings_data_clear_message;
    }

    /**
     * NewApi is suppressed because the call below is guarded by the same KitKat check as the
     * button, so it is never reached on older versions. Clearing user data makes the system delete
     * all of the app's data.
     */
    @SuppressLint("NewApi")
    private void clearApplicationData() {
        if(android.os.Build.VERSION_CODES.KITKAT <= android.os.Build.VERSION.SDK_INT) {
            ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.clearApplicationUserData();
        }
    }

    /**
     * If Google Play services are unavailable, the library's error dialog is shown when one exists
     * for the result code, and the weather box is unchecked without saving anything, since
     * setChecked does not fire its click listener. Otherwise the location screen replaces this
     * fragment and the action bar gets a black title and a shadow. The number 13 is the request
     * code that getErrorDialog takes.
     */
    private void showMap() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), 13);
            if (dialog != null) {
                dialog.show();
            }
            weatherForecastCheckBox.setChecked(false);
        } else {
            UserInterfaceManager.replaceCurrentFragment(LocationFragment.class.getName(), getResources().getString(R.string.location_title));
            TabManager.setTitleColorOfActionBar(getResources().getColor(R.color.dratevex_black));
            TabManager.setActionBarBackgroundShadow();
        }
    }
}
