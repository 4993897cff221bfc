/*
 * Finishes the zoom-in of a previewed item. On cancel it only clears the fragment's running
 * animator. On end it also adds the approval controls: the picture ones when itemType is "image",
 * the video ones otherwise.
 */
package com.norlaria.snapnmove.address;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class PreviewAnimationListener extends AnimatorListenerAdapter {

    final PreviewFragment fragment;

    PreviewAnimationListener(PreviewFragment previewFragment) {
        super();
        fragment = previewFragment;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        fragment.runningAnimator = null;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        fragment.runningAnimator = null;
        // show the approval controls that fit the previewed item
        if (fragment.itemType.equals("image")) {
            fragment.addApprovalView();
        } else {
            fragment.addVideoApprovalView();
        }
    }
}
