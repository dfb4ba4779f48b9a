// Stand-in for Google Play Services' com.google.android.gms.iid.InstanceIDListenerService
// (play-services-iid, not available here): a plain Service whose onTokenRefresh the push host
// (here: the tests) calls.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
