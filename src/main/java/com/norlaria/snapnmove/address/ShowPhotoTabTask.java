/*
 * Runnable holding a PreviewFragment; each run switches the hosting LaunchActivity to its chooser
 * screen.
 */
package com.norlaria.snapnmove.address;

import com.norlaria.snapnmove.LaunchActivity;

/**
 * Opens the chooser fragment with index 0; ShowVideoTabTask passes 1.
 */
class ShowPhotoTabTask implements Runnable {
    final PreviewFragment fragment;

    ShowPhotoTabTask(PreviewFragment previewFragment) {
        fragment = previewFragment;
    }

    /**
     * The fragment must be attached to a LaunchActivity when this runs, else the cast or call
     * throws.
     */
    @Override
    public void run() {
        ((LaunchActivity) fragment.getActivity()).showChooserFragment(true, 0);
    }
}
