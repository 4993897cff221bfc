/*
 * Posted by HomeFragment 800 ms after a video-button click; run casts the fragment's host to
 * LaunchActivity and calls showChooserFragment(false, 1).
 */
package com.norlaria.snapnmove.address;

import com.norlaria.snapnmove.LaunchActivity;

class DelayedVideoLaunch implements Runnable {

    final HomeFragment fragment;

    DelayedVideoLaunch(HomeFragment homeFragment) {
        fragment = homeFragment;
    }

    public void run() {
        ((LaunchActivity)fragment.getActivity()).showChooserFragment(false, 1);
    }
}
