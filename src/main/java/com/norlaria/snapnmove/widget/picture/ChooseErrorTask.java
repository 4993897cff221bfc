/*
 * Shows the unable-to-choose-video toast from the owner's context when posted to the UI thread by
 * onChooseError; a failure to show it is only logged.
 */
package com.norlaria.snapnmove.widget.picture;

import android.util.Log;
import android.widget.Toast;

import com.norlaria.snapnmove.R;

class ChooseErrorTask implements Runnable {
    final VideoRecorderView owner;

    ChooseErrorTask(VideoRecorderView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(owner.context, R.string.wng_unable_to_choose_video, Toast.LENGTH_SHORT).show();
        } catch (Exception ew) {
            Log.d("VIDEO_ERROR", "8");
        }
    }
}
