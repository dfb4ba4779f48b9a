/*
 * Reads and writes single string, boolean and int values in private SharedPreferences files. Each
 * method resolves two string resource IDs to a file name and a key through ContextManager's
 * application context. It then either reads the value with a caller default, or writes it through
 * an editor that is committed before returning.
 */
package com.dratevex.mobile.android.Managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

// provides basic methods for handling preferences
public class PreferenceManager {

    /**
     * The int parameters are string resource IDs, resolved to the preference file name and key.
     * Every method here needs ContextManager's application context
     * to be set. A missing key returns defaultValue.
     */
    public static String getStringPreference(int fileName, int valueName, String defaultValue) {
        // Resources.getString throws NotFoundException when an ID is not a string resource, and a
        // null application context throws NullPointerException here.
        Resources resources = ContextManager.getApplicationContext().getResources();
        String fileNameString = resources.getString(fileName);
        String valueNameString = resources.getString(valueName);

        SharedPreferences preferenceFile = ContextManager.getApplicationContext().getSharedPreferences(
                fileNameString, Context.MODE_PRIVATE);

        // SharedPreferences.getString throws ClassCastException if the key already holds a value
        // of another type.
        return preferenceFile.getString(valueNameString, defaultValue);
    }

    @SuppressLint("CommitPrefEdits")
    public static void editStringPreference(int fileName, int valueName, String value) {
        Resources resources = ContextManager.getApplicationContext().getResources();
        String fileNameString = resources.getString(fileName);
        String valueNameString = resources.getString(valueName);
        SharedPreferences preferenceFile = ContextManager.getApplicationContext().getSharedPreferences(
                fileNameString, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferenceFile.edit();
        editor.putString(valueNameString, value);
        // commit writes synchronously on the calling thread and returns once the value is stored;
        // its boolean success result is ignored here.
        editor.commit();
    }

    public static boolean getBooleanPreference(int fileName, int valueName, boolean defaultValue) {
        Resources resources = ContextManager.getApplicationContext().getResources();
        String fileNameString = resources.getString(fileName);
        String valueNameString = resources.getString(valueName);

        SharedPreferences preferenceFile = ContextManager.getApplicationContext().getSharedPreferences(
                fileNameString, Context.MODE_PRIVATE);
        // Same type rule as the string getter: a non-boolean value stored under this key throws
        // ClassCastException.
        return preferenceFile.getBoolean(valueNameString, defaultValue);
    }

    @SuppressLint("CommitPrefEdits")
    public static void editBooleanPreference(int fileName, int valueName, boolean value) {
        Resources resources = ContextManager.getApplicationContext().getResources();
        String fileNameString = resources.getString(fileName);
        String valueNameString = resources.getString(valueName);

        SharedPreferences preferenceFile = ContextManager.getApplicationContext().getSharedPreferences(
                fileNameString, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferenceFile.edit();
        editor.putBoolean(valueNameString, value);
        // The commit is synchronous, as in editStringPreference, so a read right after it sees the
        // value.
        editor.commit();
    }

    public static int getIntPreference(int fileName, int valueName, int defaultValue) {
        Resources resources = ContextManager.getApplicationContext().getResources();
        String fileNameString = resources.getString(fileName);
        String valueNameString = resources.getString(valueName);

        SharedPreferences preferenceFile = ContextManager.getApplicationContext().getSharedPreferences(fileNameString,
                Context.MODE_PRIVATE);

        // Returns defaultValue only when the key is absent; a stored 0 is returned as 0.
        return preferenceFile.getInt(valueNameString, defaultValue);
    }

    @SuppressLint("CommitPrefEdits")
    public static void editIntPreference(int fileName, int valueName, int value) {
        Resources resources = ContextManager.getApplicationContext().getResources();
        String fileNameString = resources.getString(fileName);
        String valueNameString = resources.getString(valueName);

        SharedPreferences preferenceFile = ContextManager.getApplicationContext().getSharedPreferences(fileNameString,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferenceFile.edit();
        editor.putInt(valueNameString, value);
        // The commit result is ignored, as in the other setters.
        editor.commit();
    }

}
