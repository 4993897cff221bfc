/*
 * Calls ServiceRequestClient.fetchSearchItems once off the UI thread for SplashFragment and always
 * returns true; nothing follows on the UI thread.
 */
package com.norlaria.snapnmove.address;

import android.os.AsyncTask;

import com.norlaria.snapnmove.services.ServiceRequestClient;

class WarmUpTask extends AsyncTask<Void, Void, Boolean> {
    SplashFragment host;

    WarmUpTask(SplashFragment host) {
        this.host = host;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ServiceRequestClient.fetchSearchItems();

        return true;
    }
}
