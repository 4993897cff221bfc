package com.norlaria.snapnmove.address;

import android.view.View;
import android.view.ViewTreeObserver;

class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    AddressFromFragment host;

    KeyboardVisibilityListener(AddressFromFragment host) {
        this.host = host;
    }

    @Override
    public void onGlobalLayout() {
        // get the height of the root view
        int heightRootView = host.superWrapper.getRootView().getHeight();

        // get height of the resizable subview
        int heightView = host.superWrapper.getHeight();

        // get the difference between the two views
        int heightDiff = heightRootView - heightView;

        // A gap over 100 px between the root view and superWrapper is treated as the keyboard
        // being open. The hint views removed then are not added back when it closes.
        if (heightDiff > 100) {
            // hide button when keyboard is visible
            host.saveButton.setVisibility(View.GONE);

            host.hintWrapper.removeAllViews();
        } else {
            // show button when keyboard is hidden
            host.saveButton.setVisibility(View.VISIBLE);
        }
    }
}
