package com.dratevex.mobile.android;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.dratevex.mobile.android.Managers.PushNotificationManager;

/**
 * Receives push messages and turns each one into a status-bar notification that opens
 * DratevexMainActivity.
 */
public class DratevexGcmListenerService extends GcmListenerService {
    public DratevexGcmListenerService() {
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Task type used when the message has no task type extra. 0 matches no case in
        // sendNotification, so the task name stays empty.
        final int defaultTaskType = 0;

        // Get a reference to the class's resources.
        Resources resources = getResources();

        // Retrieve the extra keys of the push notification.
        String plantIdExtra = resources.getString(R.string.plant_id_extra);
        // The same resource key is also used for the task extra of the notification intent in
        // sendNotification.
        String taskTypeExtra = resources.getString(R.string.task_type_extra);
        String messageExtra = resources.getString(R.string.message_extra);

        // Retrieve the pending push notification information.
        String plantIdString = data.getString(plantIdExtra);
        String taskTypeString = data.getString(taskTypeExtra);
        int plantId;
        // A missing plant id becomes 0.
        if (plantIdString == null) {
            plantId = 0;
        }
        else {
            // A value that is not numeric makes Integer.parseInt throw NumberFormatException, and
            // then no notification is shown.
            plantId = Integer.parseInt(plantIdString);
        }

        // The same rule applies here: missing gives the default, and non-numeric text throws.
        int taskType = taskTypeString != null ? Integer.parseInt(taskTypeString) :
                defaultTaskType;
        // This is null when the extra is absent, and it is passed on unchanged.
        String message = data.getString(messageExtra);

        // Send the push notification to the top.
        sendNotification(plantId, taskType, message);
    }

    /**
     * Sends the push notification to the top of the application.
     * 
     * @param plantId the ID of the plant related with this notification
     * @param taskType the type of the task related with this notification
     * @param message the message of the notification
     */
    private void sendNotification(int plantId, int taskType, String message) {

        // Set the icon resource ID of the notification.
        int iconResourceID = R.drawable.notification_icon;

        // Get a reference to the class's resources.
        Resources resources = getResources();

        // Get the task name of the notification.
        String taskName = "";
        // Maps the numeric task type to a localized name. 6, 7 and any other value leave the name
        // empty.
        switch (taskType) {
            case 1:
                taskName = resources.getString(R.string.task_name_watered);
                break;
            case 2:
                taskName = resources.getString(R.string.task_name_fertilized);
                break;
            case 3:
                taskName = resources.getString(R.string.task_name_misted);
                break;
            case 4:
                taskName = resources.getString(R.string.task_name_temperature);
                break;
            case 5:
                taskName = resources.getString(R.string.task_name_light);
                break;
            case 8:
                taskName = resources.getString(R.string.task_name_calibration);
                break;
            case 9:
                taskName = resources.getString(R.string.task_name_calibration_check);
                break;
            default:
                break;
        }

        // Get the application name.
        String title = getString(R.string.app_name);

        // Create a new intent in order to navigate to the application.
        Intent notificationIntent = new Intent(DratevexGcmListenerService.this,
                DratevexMainActivity.class);

        // Retrieve the extra keys of the notification.
        String plantIdExtra = resources.getString(R.string.plant_id_extra);
        String taskNameExtra = resources.getString(R.string.task_type_extra);
        String isPushNotificationExtra = resources.getString(R.string.is_push_notification_extra);

        // Put the pending push notification information.
        notificationIntent.putExtra(plantIdExtra, plantId);
        // Under the task type key this extra carries the name string, not the number.
        // DratevexMainActivity reads it with getStringExtra.
        notificationIntent.putExtra(taskNameExtra, taskName);
        notificationIntent.putExtra(isPushNotificationExtra, true);

        // A service context has no task to join, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT keeps one pending intent and overwrites its
        // extras with those of the latest message.
        PendingIntent contentIntent = PendingIntent.getActivity(DratevexGcmListenerService.this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Set up the settings for the notification.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                DratevexGcmListenerService.this).setSmallIcon(iconResourceID)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true).setContentIntent(contentIntent).setContentText(message);

        // Notify the push notification management system that the push notification is
        // pending.
        PushNotificationManager.notifyPushNotification(DratevexGcmListenerService.this);

        // Send the notification.
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                NOTIFICATION_SERVICE);
        // Fixed id, so each new push replaces the previous notification instead of adding
        // another.
        notificationManager.notify(PushNotificationManager.NOTIFICATION_ID, notificationBuilder.build());
    }
}
