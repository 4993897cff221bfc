package com.norlaria.snapnmove.address;

import com.norlaria.snapnmove.LaunchActivity;

/**
 * Opens the chooser fragment with index 1; ShowFirstTabTask passes 0.
 */
class ShowSecondTabTask implements Runnable {
    final PreviewFragment fragment;

    ShowSecondTabTask(PreviewFragment previewfragment) {
        fragment = previewfragment;
    }

    @Override
    public void run() {
        ((LaunchActivity) fragment.getActivity()).showChooserFragment(true, 1);
    }
}
