// Stands in for the Facebook SDK's AppEventsLogger (shrunken a_2): a(context) = deactivateApp,
// a(context, appId) = activateApp; here they only log.
package com.facebook.a;

import android.content.Context;
import android.util.Log;

public class a_2 {

    public static void a(Context context) {
        Log.i("AppEventsLogger", "deactivateApp");
    }

    public static void a(Context context, String applicationId) {
        Log.i("AppEventsLogger", "activateApp " + applicationId);
    }
}
