/*
 * Stops the chooser through the LaunchActivity and sets PreviewFragment.firstRun, but only while
 * the fragment is still attached to its activity.
 */
package com.norlaria.snapnmove.address;

import com.norlaria.snapnmove.LaunchActivity;

class StopChooserTask implements Runnable {
    final PreviewFragment fragment;

    StopChooserTask(PreviewFragment previewFragment) {
        fragment = previewFragment;
    }

    @Override
    public void run() {
        if (fragment.isAdded()) {
            ((LaunchActivity) fragment.getActivity()).stopChooser();
            PreviewFragment.firstRun = true;
        }
    }
}
