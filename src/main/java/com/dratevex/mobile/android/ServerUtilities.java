package com.dratevex.mobile.android;

import com.dratevex.mobile.android.Managers.PushNotificationManager;

/**
 * Bridge from token registration to PushNotificationManager.
 */
public final class ServerUtilities {

    /**
     * Sends the Android device's access token to the Dratevex server.
     *
     * @param registrationId the Android device's access token
     *
     * @return always true
     */
    public static boolean register(String registrationId) {

        // Register the access token of this Android instance to the Dratevex server.
        PushNotificationManager.registerToDratevex(registrationId);

        // The result is always true, so callers cannot learn from it whether registration worked.
        return true;
    }
}
