/*
 * Runs 800 ms after a capture click and asks MoveActivity to show the "new_item_detail" fragment
 * for the fragment's itemKey.
 */
package com.norlaria.snapnmove.additem;

import com.norlaria.snapnmove.MoveActivity;

class DelayedCaptureRunnable implements Runnable {

    private final NewItemFragment fragment;

    DelayedCaptureRunnable(NewItemFragment myFragment) {
        this.fragment = myFragment;
    }

    @Override
    public void run() {
        ((MoveActivity) fragment.getActivity()).showItemFragment(false, "new_item_detail", fragment.itemKey);
    }
}
