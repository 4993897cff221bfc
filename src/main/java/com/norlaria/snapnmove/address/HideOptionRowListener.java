package com.norlaria.snapnmove.address;

import android.view.View;
import android.view.animation.Animation;

class HideOptionRowListener implements Animation.AnimationListener {

    final PreviewFragment fragment;

    HideOptionRowListener(PreviewFragment previewFragment) {
        fragment = previewFragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The row stays visible until the slide finishes, then gives up its layout space.
        fragment.approvalOptionRow.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
