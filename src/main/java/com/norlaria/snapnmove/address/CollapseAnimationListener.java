/*
 * Restores the preview after the zoomed image collapses: the source thumbnail becomes fully
 * opaque, the enlarged image is hidden and the fragment's running-animator slot is cleared.
 */
package com.norlaria.snapnmove.address;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class CollapseAnimationListener extends AnimatorListenerAdapter {

    final PreviewFragment fragment;

    CollapseAnimationListener(PreviewFragment previewFragment) {
        super();
        fragment = previewFragment;
    }

    /**
     * Cancel does the same reset as end, so neither path leaves a finished or cancelled animator
     * in runningAnimator or the thumbnail faded.
     */
    @Override
    public void onAnimationCancel(Animator animator) {
        fragment.expandedSourceView.setAlpha(1.0F);
        fragment.expandedImage.setVisibility(View.GONE);
        fragment.runningAnimator = null;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        fragment.expandedSourceView.setAlpha(1.0F);
        fragment.expandedImage.setVisibility(View.GONE);
        fragment.runningAnimator = null;
    }
}
