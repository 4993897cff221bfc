/*
 * Shows the wng_unable_to_choose_picture string as a short toast.
 * PictureChooserView.onChooserError posts it to the UI thread, and any exception from making or
 * showing it is swallowed.
 */
package com.norlaria.snapnmove.widget.picture;

import android.widget.Toast;

import com.norlaria.snapnmove.R;

class ChooseErrorToast implements Runnable {
    final PictureChooserView owner;


    ChooseErrorToast(PictureChooserView view) {
        owner = view;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(owner.context, R.string.wng_unable_to_choose_picture, Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {
        }
    }
}
