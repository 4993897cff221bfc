package com.norlaria.snapnmove.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /** True when the reply is a JSON object whose "items" object is not empty. */
    public static boolean hasItems(String json) {
        try {
            JSONObject items = new JSONObject(json).optJSONObject("items");
            return items != null && items.length() > 0;
        } catch (JSONException e) {
            return false;
        }
    }
}
