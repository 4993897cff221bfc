/*
 * Obtains a push registration id on a background thread and posts it, with the device's Android
 * id, as form fields rid and did to the register-device endpoint. A non-empty saved
 * registration_id makes checkRegistration return at once. The id is saved only after a full
 * attempt, so calls keep retrying until one gets all the way through.
 */
package com.norlaria.snapnmove.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norlaria.snapnmove.interfaces.ApiEndpoints;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Registers the device for pushes once: the registration id is kept in prefs
 * ("registration_id") and sent with the device id to the server.
 */
public class GcmRegistration {

    /** The push project's sender id (the app names none). */
    private static final String SENDER_ID = "0";

    private final Context context;

    public GcmRegistration(Activity activity) {
        // Only the application context is kept, so the background task holds no reference to the
        // activity itself.
        this.context = activity.getApplicationContext();
    }

    public void checkRegistration() {
        // PrefsUtil returns an empty string for a missing key. Any stored value, whatever it is,
        // therefore counts as already registered.
        if (!PrefsUtil.getPreference("registration_id", context).equals("")) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String registrationId = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
                    String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    HttpPost post = new HttpPost(ApiEndpoints.registerDeviceUrl);
                    List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);
                    pairs.add(new BasicNameValuePair("rid", registrationId));
                    pairs.add(new BasicNameValuePair("did", deviceId));
                    post.setEntity(new UrlEncodedFormEntity(pairs));
                    EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity());
                    // This runs only after the server replied and its body was read. An
                    // IOException anywhere above skips it and leaves the preference empty, so the
                    // next call tries again.
                    PrefsUtil.putPreference("registration_id", registrationId, context);
                } catch (IOException e) {
                    Log.d("GCM_REGISTRATION", "=error=" + e.getMessage());
                }
                return null;
            }
        }.execute();
    }
}
