/*
 * Looks up details for the first execute argument through the host's fetchPlaceDetails off the UI
 * thread. On the UI thread it then reads the reply's result object and stores its latitude and
 * longitude on the host as strings. Once the host's map is ready, it also places a marker there.
 */
package com.norlaria.snapnmove.address;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class AddressFromPlaceDetailsTask extends AsyncTask<String, Void, String> {
    AddressFromFragment host;

    AddressFromPlaceDetailsTask(AddressFromFragment host) {
        this.host = host;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        String json = "";
        if (!isCancelled()) {
            json = host.fetchPlaceDetails(params[0]);
        }
        return json;
    }

    @Override
    protected void onPostExecute(String json) {
        try {
            // create JSONObject from json string
            JSONObject jsonObject = new JSONObject(json);
            // If the result, geometry or location key is missing, everything below is skipped and
            // the host's latitude and longitude stay unchanged; the error is only logged.
            jsonObject = jsonObject.getJSONObject("result");

            // get geometry. A vital option for exact address point
            JSONObject geometry = jsonObject.getJSONObject("geometry");
            // get latitude/longitude from geometry
            JSONObject location = geometry.getJSONObject("location");

            // Name and formatted_address are optional: either one stays empty when absent, and the
            // marker is still placed.
            String locationName = "";
            String locationAddress = "";

            // do all try catches starting from name
            try{
                locationName = jsonObject.getString("name");
            }catch (JSONException jsonAddressError) {
                // Do nothing
            }

            // do all try catches for location address now
            try{
                locationAddress = jsonObject.getString("formatted_address");
            }catch (JSONException jsonAddressError) {
                // Do nothing
            }
            host.latitude = location.getString("lat");
            host.longitude = location.getString("lng");

            // The coordinates are stored even while the map is not ready; only placing the marker
            // depends on mapReady.
            if (host.mapReady) {
                host.placeMarker(host.latitude, host.longitude, locationName, locationAddress);
            }
        }catch (JSONException e) {
            Log.d("address error", "Cannot process JSON results", e);
        }
    }
}
