/*
 * After the hint wrapper lays out, unregisters itself so it runs once, then positions the
 * stairs-to-building arrow bubble using minus the wrapper's measured height.
 */
package com.norlaria.snapnmove.address;

import android.view.ViewTreeObserver;

class StairsArrowHintListener implements ViewTreeObserver.OnGlobalLayoutListener {
    AddressFromFragment host;

    StairsArrowHintListener(AddressFromFragment host) {
        this.host = host;
    }

    @Override
    public void onGlobalLayout() {
        host.hintWrapper.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        host.positionHintBubble(host.stairsToBuildingArrow, 0 - host.hintWrapper.getHeight(), true, false);
    }
}
