// Stands in for Google Cloud Messaging (GoogleCloudMessaging). No push server is reached: a push is
// delivered by sending the receive broadcast to GcmBroadcastReceiver, and registration gives a stable id made from
// the sender id, the app's package and this device's ANDROID_ID.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {

    final Context context;

    GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /** The message type of a received push: its "message_type" extra, "gcm" when absent. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }

    /** Registration: a stable id for this app on this device and these sender ids. */
    public String register(String... senderIds) throws IOException {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = Arrays.toString(senderIds) + "/" + context.getPackageName() + "/" + androidId;
        return UUID.nameUUIDFromBytes(seed.getBytes("UTF-8")).toString();
    }
}
