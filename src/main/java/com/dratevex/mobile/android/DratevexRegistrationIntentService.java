package com.dratevex.mobile.android;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;

/**
 * Fetches the GCM token for this device and passes it on for server registration.
 */
public class DratevexRegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public DratevexRegistrationIntentService() {
        // TAG names the worker thread and also serves as the lock below. Being an interned
        // literal, it is one lock object per process.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any failure, including a failed token fetch, is dropped. Registration then happens only
        // on a later start of this service.
        try {

            // In order to generate a token to a device, this method shall work synchronously.
            // Therefore, The toke generating operation is inside a synchronized block.
            synchronized (TAG) {

                // Get an instance of the InstanceID token.
                InstanceID instanceID = InstanceID.getInstance(this);

                // Get the token of this android device.
                String token = instanceID.getToken(getString(R.string.google_project_number), "GCM", null);

                // Register the Android device's access token to your server.
                ServerUtilities.register(token);
            }
        } catch (Exception e) {

        }
    }
}
