// Stands in for Crashlytics: a kit handed to Fabric; log(priority, tag, message) logs locally.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
