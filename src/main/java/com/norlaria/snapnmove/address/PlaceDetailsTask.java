package com.norlaria.snapnmove.address;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches place details off the UI thread, then parses them and updates the fragment on the UI
 * thread.
 */
class PlaceDetailsTask extends AsyncTask {

    final AddressToFragment owner;
    /**
     * Constructor
     */
    PlaceDetailsTask(AddressToFragment addressToFragment) {
        this.owner = addressToFragment;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchPlaceJson((String) params[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        parsePlaceDetails((String) result);
    }

    /**
     * Only the first place id is used; a task cancelled before this point returns without fetching.
     */
    protected String fetchPlaceJson(String... placeIds) {
        String data = "";
        if (isCancelled()) { return data; }
        return owner.fetchPlaceDetails(placeIds[0]);
    }

    /**
     * Name and formatted address are optional and stay empty when absent; result, geometry,
     * location, lat and lng are required.
     */
    protected void parsePlaceDetails(String jsonData) {
        String placeName = "";
        String formattedAddress = "";

        try {
            // Create a JSONObject from the JSON data

            JSONObject jObject = new JSONObject(jsonData);

            // Get the "result" JSONObject

            JSONObject place = jObject.getJSONObject("result");
            Log.d("__PLACE_DETAILS inner", "-" + place.toString());

            // Get the "geometry" JSONObject
            JSONObject geometry = place.getJSONObject("geometry");

            // Get the "location" JSONObject
            JSONObject loc = geometry.getJSONObject("location");

            // A missing name does not abort parsing.
            try {
                placeName = place.getString("name");

            } catch (JSONException ignored) {
            }

            try {
                formattedAddress = place.getString("formatted_address");
            } catch (JSONException ignored) {
            }

            // Store the latitude and longitude of the place
            owner.latitude = loc.getString("lat");
            // Coordinates are kept as the strings from the response.
            owner.longitude = loc.getString("lng");

            // Only show the location once the map has been initialized
            if (owner.mapInitialized) {
                // Before the map is ready the coordinates are only stored.
                owner.showLocation(owner.latitude, owner.longitude, placeName, formattedAddress);
            }
        } catch (JSONException ex) {
            // Log the error
            Log.e("api error", "Cannot process JSON results", ex);
        }
    }
}
