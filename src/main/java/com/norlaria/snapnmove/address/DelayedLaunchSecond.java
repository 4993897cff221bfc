package com.norlaria.snapnmove.address;

import com.norlaria.snapnmove.LaunchActivity;

class DelayedLaunchSecond implements Runnable {

    final HomeFragment fragment;

    DelayedLaunchSecond(HomeFragment homeFragment) {
        fragment = homeFragment;
    }

    /**
     * Same as the photo launcher, but passes index 1 for video.
     */
    public void run() {
        ((LaunchActivity)fragment.getActivity()).showChooserFragment(false, 1);
    }
}
