// Stand-in for Google Play Services' com.google.android.gms.common.GooglePlayServicesUtil
// (play-services-base, not available here): the services are always reported present.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    // There is nothing for the user to resolve, so there is no dialog.
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        // Null for every code; Google Play Services gives a dialog for codes the user can resolve.
        return null;
    }
}
