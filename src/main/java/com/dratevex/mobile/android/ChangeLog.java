/*
 * Decides whether the changelog should be offered and builds the dialog that shows it. firstRun
 * reads the version name stored in preferences, overwrites it with the current one, and then
 * compares the two, so only the first call after a version change returns true and a second call
 * in the same version returns false. getLogDialog reads the whole raw changelog text and uses it
 * as the dialog message.
 */
package com.dratevex.mobile.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dratevex.mobile.android.Managers.PreferenceManager;

import java.io.InputStream;
import java.util.Scanner;

/**
 * What changed in this version. firstRun tells the first start after an install or an update,
 * by the version name last seen, which it then stores.
 */
public class ChangeLog {
    private final Context context;

    /**
     * The context must be an activity, because the dialog is shown in it.
     */
    public ChangeLog(Context context) {
        this.context = context;
    }

    public boolean firstRun() {
        // The default is null, so on the very first start the comparison below is against null and
        // returns true.
        String lastVersion = PreferenceManager.getStringPreference(R.string.changelog_file_name, R.string.changelog_version_value_name, null);
        String currentVersion = getVersionName();
        // The new name is stored before the comparison is returned, so every later call in the
        // same version sees equal names.
        PreferenceManager.editStringPreference(R.string.changelog_file_name, R.string.changelog_version_value_name, currentVersion);
        // currentVersion is never null here, because getVersionName goes through String.valueOf.
        return !currentVersion.equals(lastVersion);
    }

    public AlertDialog getLogDialog() {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.changelog_title)
                .setMessage(readLog())
                .setPositiveButton(R.string.button_ok, null)
                .create();
    }

    private String getVersionName() {
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // String.valueOf turns a missing version name into the text "null", so callers never
        // receive null.
        return String.valueOf(versionName);
    }

    /**
     * The whole of raw/changelog, a plain text file.
     */
    private String readLog() {
        InputStream in = context.getResources().openRawResource(R.raw.changelog);
        // The \A delimiter matches only at the start of the input, so the first token is the whole
        // stream; an empty file has no token and yields the empty string.
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        // Closing the scanner also closes the underlying resource stream.
        scanner.close();
        return text;
    }
}
