package com.norlaria.snapnmove.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's key/value settings, kept in the default SharedPreferences.
 */
public class PrefsUtil {

    /** Returns "" when the key was never put. */
    public static String getPreference(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void putPreference(String key, String value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
