/*
 * Sets the final visibility of PictureChooserView's options row around its slide animation. The
 * state string is set just before each animation and names how the row was when the toggle began.
 * "option_gone" makes the row visible at start and at end, and "option_visible" hides it at end.
 */
package com.norlaria.snapnmove.widget.picture;

import android.view.View;
import android.view.animation.Animation;

public class OptionsAnimationListener implements Animation.AnimationListener {
    final PictureChooserView owner;
    String optionsState;

    public OptionsAnimationListener(PictureChooserView view) {
        owner = view;
    }

    public void setOptionsState(String state) {
        optionsState = state;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (optionsState.trim().equalsIgnoreCase("option_visible")) {
            owner.optionsRow.setVisibility(View.GONE);
        } else if (optionsState.trim().equalsIgnoreCase("option_gone")) {
            owner.optionsRow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (optionsState.trim().equalsIgnoreCase("option_gone")) {
            owner.optionsRow.setVisibility(View.VISIBLE);
        }
    }
}
