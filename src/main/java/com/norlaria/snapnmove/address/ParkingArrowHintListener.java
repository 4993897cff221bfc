/*
 * After the hint wrapper lays out, unregisters itself so it runs once, then positions the
 * parking-to-door arrow bubble using minus the wrapper's measured height.
 */
package com.norlaria.snapnmove.address;

import android.view.ViewTreeObserver;

class ParkingArrowHintListener implements ViewTreeObserver.OnGlobalLayoutListener {
    AddressFromFragment host;

    ParkingArrowHintListener(AddressFromFragment host) {
        this.host = host;
    }

    @Override
    public void onGlobalLayout() {
        host.hintWrapper.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        host.positionHintBubble(host.parkingToDoorArrow, 0 - host.hintWrapper.getHeight(), true, false);
    }
}
