package com.norlaria.snapnmove.address;

import android.view.View;
import android.view.animation.Animation;

class ShowOptionRowListener implements Animation.AnimationListener {

    final PreviewFragment fragment;

    ShowOptionRowListener(PreviewFragment previewFragment) {
        fragment = previewFragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The row is set visible at both start and end, so it shows during the slide-in and stays
        // shown afterwards.
        fragment.approvalOptionRow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        fragment.approvalOptionRow.setVisibility(View.VISIBLE);
    }
}
