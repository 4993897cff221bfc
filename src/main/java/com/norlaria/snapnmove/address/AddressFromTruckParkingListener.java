/*
 * Stores the truck parking switch state on the host AddressFromFragment, then moves focus back to
 * its input wrapper when present and clears its hint bubbles.
 */
package com.norlaria.snapnmove.address;

import com.rey.material.widget.Switch;

class AddressFromTruckParkingListener implements Switch.OnCheckedChangeListener {
    AddressFromFragment host;

    AddressFromTruckParkingListener(AddressFromFragment host) {
        this.host = host;
    }

    @Override
    public void onCheckedChanged(Switch aSwitch, boolean b) {
        host.parkingForTruckStatus = b;

        if (host.inputWrapper != null)
            host.inputWrapper.requestFocus();

        host.clearHintBubbles();
    }
}
