package com.norlaria.snapnmove.address;

import com.norlaria.snapnmove.LaunchActivity;

/**
 * Opens the chooser fragment with index 0; ShowSecondTabTask passes 1.
 */
class ShowFirstTabTask implements Runnable {
    final PreviewFragment fragment;

    ShowFirstTabTask(PreviewFragment previewfragment) {
        fragment = previewfragment;
    }

    @Override
    public void run() {
        ((LaunchActivity) fragment.getActivity()).showChooserFragment(true, 0);
    }
}
