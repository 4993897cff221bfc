/*
 * Starts the camera preview rotated 90 degrees, shows the capture controls and applies the flash
 * mode. A NullPointerException, such as from a null camera or view on the fragment, finishes the
 * activity instead.
 */
package com.norlaria.snapnmove.additem;

import android.view.View;

class PreviewStarter implements Runnable {
    final PictureFragment owner;

    PreviewStarter(PictureFragment owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.camera.setDisplayOrientation(90);
            owner.camera.startPreview();
            owner.captureWrapper.setVisibility(View.VISIBLE);
            owner.updateFlash();
        } catch (NullPointerException e) {
            try {
                owner.getActivity().finish();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
