/*
 * AsyncTask holding its UploadFragment: doInBackground calls ServiceRequestClient.fetchSearchItems
 * on a worker thread and always returns true, then onPostExecute asks the host UploadActivity on
 * the UI thread to show mover cards.
 */
package com.norlaria.snapnmove.detail;

import android.os.AsyncTask;

import com.norlaria.snapnmove.UploadActivity;
import com.norlaria.snapnmove.services.ServiceRequestClient;

/**
 * Refreshes search items in the background, then shows the mover cards.
 */
class SearchItemsRefreshTask extends AsyncTask<Void, Void, Boolean> {

    final UploadFragment fragment;

    SearchItemsRefreshTask(UploadFragment fragment) {
        this.fragment = fragment;
    }

    protected Boolean refreshSearchItems(Void... args) {

        ServiceRequestClient.fetchSearchItems();

        return true;
    }

    protected void onSearchItemsRefreshed(Boolean result)
    {
        try {
            // If the fragment has no activity, or one that is not an UploadActivity, the exception
            // is ignored and no cards are shown.
            UploadActivity activity = (UploadActivity)fragment.getActivity();
            activity.showMoverCards("false");
        }
        catch(Exception e) {}
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        return refreshSearchItems(args);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onSearchItemsRefreshed(result);
    }
}
