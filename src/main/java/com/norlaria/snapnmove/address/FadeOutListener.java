package com.norlaria.snapnmove.address;

import android.view.animation.Animation;

class FadeOutListener implements android.view.animation.Animation.AnimationListener {

    final PreviewFragment fragment;

    FadeOutListener(PreviewFragment previewfragment) {
        fragment = previewfragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // 8 is View.GONE. The row stays visible until the fade finishes, then gives up its layout
        // space.
        fragment.approvalOptionRow.setVisibility(8);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
