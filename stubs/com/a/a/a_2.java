// Stands in for Crashlytics (shrunken a_2): a kit handed to Fabric; a(priority, tag, message) logs locally.
package com.a.a;

import android.util.Log;

public class a_2 {

    public static void a(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
