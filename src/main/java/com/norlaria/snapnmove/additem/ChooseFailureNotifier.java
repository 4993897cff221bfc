/*
 * Runs on the UI thread after an image pick fails: it restarts the camera through the owning
 * fragment, then shows a short warning toast, ignoring any error the toast raises.
 */
package com.norlaria.snapnmove.additem;

import android.widget.Toast;

import com.norlaria.snapnmove.R;

class ChooseFailureNotifier implements Runnable {
    final PictureFragment owner;

    ChooseFailureNotifier(PictureFragment owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.reloadCamera();
        try {
            Toast.makeText(owner.getActivity().getApplicationContext(), R.string.wng_unable_to_choose_picture, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }
}
