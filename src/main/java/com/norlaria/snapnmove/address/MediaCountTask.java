package com.norlaria.snapnmove.address;

import android.os.AsyncTask;

import com.norlaria.snapnmove.util.PrefsUtil;

import java.util.ArrayList;

/**
 * Counts image and video captures off the main thread and stores the counts as preferences.
 */
class MediaCountTask extends AsyncTask<Void, Void, ArrayList<Integer>> {
    SplashFragment host;

    MediaCountTask(SplashFragment host) {
        this.host = host;
    }

    @Override
    protected ArrayList<Integer> doInBackground(Void... params) {
        // count the number of captures
        return host.captureStore != null ? host.captureStore.countCapturesByType("both") : null;
    }

    @Override
    protected void onPostExecute(ArrayList<Integer> counts) {
        // store the number of image and video captures
        try {
            // Nothing is stored once the fragment is detached. A null list (no captureStore) ends in
            // the swallowed NullPointerException. Index 0 is images and 1 is videos.
            if (host.isAdded()) {
                PrefsUtil.putPreference("image_count", Integer.toString(counts.get(0)), host.getActivity().getApplicationContext());
                PrefsUtil.putPreference("video_count", Integer.toString(counts.get(1)), host.getActivity().getApplicationContext());
            }
        }catch (NullPointerException ex){}
    }
}
