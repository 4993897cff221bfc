/*
 * Hides the owner's save button whenever the root view is more than 100 pixels taller than the
 * owner's wrapper view, which is treated as the soft keyboard being open, and shows it otherwise.
 */
package com.norlaria.snapnmove.address;

import android.view.View;
import android.view.ViewTreeObserver;

class AddressToKeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AddressToFragment owner;

    AddressToKeyboardListener(AddressToFragment caller) {
        owner = caller;
    }

    @Override
    public void onGlobalLayout() {
        int keyboardViewHeight = owner.superWrapper.getRootView().getHeight() - owner.superWrapper.getHeight();
        // For example, a root of 1920 and a wrapper of 1200 give 720, which is over 100, so the
        // button hides.
        if (keyboardViewHeight > 100) {
            owner.saveButton.setVisibility(View.GONE);
        } else {
            owner.saveButton.setVisibility(View.VISIBLE);
        }
    }
}
