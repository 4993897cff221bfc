// Stands in for the Facebook SDK's AppEventsLogger: deactivateApp(context) and
// activateApp(context, appId); here they only log.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    public static void deactivateApp(Context context) {
        Log.i("AppEventsLogger", "deactivateApp");
    }

    public static void activateApp(Context context, String applicationId) {
        Log.i("AppEventsLogger", "activateApp " + applicationId);
    }
}
