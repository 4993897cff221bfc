/*
 * Calls ServiceRequestClient.fetchSearchItems once off the UI thread and always returns true;
 * nothing further runs on the UI thread.
 */
package com.norlaria.snapnmove.address;

import android.os.AsyncTask;

import com.norlaria.snapnmove.services.ServiceRequestClient;

class ServiceInitTask extends AsyncTask<Void, Void, Boolean> {
    LaunchSplashFragment host;

    ServiceInitTask(LaunchSplashFragment host) {
        this.host = host;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ServiceRequestClient.fetchSearchItems();

        return true;
    }
}
