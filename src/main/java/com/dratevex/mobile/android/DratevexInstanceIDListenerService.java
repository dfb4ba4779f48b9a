package com.dratevex.mobile.android;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Runs on every Instance ID token refresh, including the first generation, and then repeats the
 * registration.
 */
public class DratevexInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called if InstanceID token is updated. This may occur if the security of the previous token had
     * been compromised. Note that this is called when the InstanceID token is initially generated so
     * this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
        Intent intent = new Intent(this, DratevexRegistrationIntentService.class);
        // Fetching the token and registering it run in DratevexRegistrationIntentService, off the
        // main thread.
        startService(intent);
    }
}
