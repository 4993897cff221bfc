// Stands in for Mixpanel's MixpanelAPI: nothing leaves the machine; identities, super properties and tracked events
// are kept in memory (one instance per token) and logged.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MixpanelAPI {

    static final String TAG = "MixpanelAPI";
    static final Map<String, MixpanelAPI> instances = new HashMap<String, MixpanelAPI>();

    public final List<String> trackedEvents = new ArrayList<String>();
    public final List<JSONObject> trackedProperties = new ArrayList<JSONObject>();
    public final JSONObject superProperties = new JSONObject();
    public String distinctId;
    final People people = new People();

    public class People {
        public String distinctId;

        public void identify(String id) {
            distinctId = id;
        }
    }

    /**
     * The context is ignored, and instances are keyed by token alone.
     */
    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        MixpanelAPI api = instances.get(token);
        if (api == null) {
            api = new MixpanelAPI();
            instances.put(token, api);
        }
        return api;
    }

    public void identify(String id) {
        distinctId = id;
    }

    public People getPeople() {
        return people;
    }

    public void registerSuperPropertiesOnce(JSONObject properties) {
        try {
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!superProperties.has(key))
                    superProperties.put(key, properties.get(key));
            }
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
    }

    public synchronized void track(String eventName, JSONObject properties) {
        trackedEvents.add(eventName);
        trackedProperties.add(properties);
        Log.i(TAG, "track " + eventName + " " + properties);
    }

    /**
     * Sends nothing and clears nothing, where Mixpanel uploads its queued events, so the logged
     * count keeps growing across flushes.
     */
    public void flush() {
        Log.i(TAG, "flush: " + trackedEvents.size() + " events kept locally");
    }
}
