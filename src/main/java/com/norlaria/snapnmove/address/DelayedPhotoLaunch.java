/*
 * Posted by HomeFragment 800 ms after an image-button click; run casts the fragment's host to
 * LaunchActivity and calls showChooserFragment(false, 0).
 */
package com.norlaria.snapnmove.address;

import com.norlaria.snapnmove.LaunchActivity;

class DelayedPhotoLaunch implements Runnable {

    final HomeFragment fragment;

    DelayedPhotoLaunch(HomeFragment homeFragment) {
        fragment = homeFragment;
    }

    public void run(){
        ((LaunchActivity)fragment.getActivity()).showChooserFragment(false, 0);
    }
}
