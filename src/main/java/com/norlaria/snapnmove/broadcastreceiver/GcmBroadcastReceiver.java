/*
 * Forwards each received broadcast to GCMNotificationIntentService by retargeting the same intent.
 * The service is started as a wakeful service so the device stays awake while it runs, and
 * RESULT_OK is then reported back to the broadcast.
 */
package com.norlaria.snapnmove.broadcastreceiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.norlaria.snapnmove.services.GCMNotificationIntentService;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(),GCMNotificationIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
        setResultCode(Activity.RESULT_OK);
    }
}
