package com.norlaria.snapnmove;

import android.os.AsyncTask;

import com.norlaria.snapnmove.services.ReverseGeocoder;
import com.norlaria.snapnmove.util.PrefsUtil;

/**
 * Looks up the address of (lat, lon) through the geocode web API when the platform Geocoder gave
 * nothing, and stores it as CURRENT_ADDRESS.
 */
class LaunchAddressTask extends AsyncTask<Double, Void, String> {

    final LaunchActivity activity;

    LaunchAddressTask(LaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Double... params) {
        return ReverseGeocoder.reverseGeocode(Double.toString(params[0]), Double.toString(params[1]));
    }

    @Override
    protected void onPostExecute(String address) {
        // A failed request (null) or no result ("") leaves the stored address as it was.
        if (address != null && !address.trim().equals("")) {
            PrefsUtil.putPreference("CURRENT_ADDRESS", address.trim(), activity.getApplicationContext());
        }
    }
}
