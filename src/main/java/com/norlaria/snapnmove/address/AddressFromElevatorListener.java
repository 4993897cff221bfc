/*
 * Stores the elevator switch state on the host AddressFromFragment, then moves focus back to its
 * input wrapper when present and clears its hint bubbles.
 */
package com.norlaria.snapnmove.address;

import com.rey.material.widget.Switch;

class AddressFromElevatorListener implements Switch.OnCheckedChangeListener {
    AddressFromFragment host;

    AddressFromElevatorListener(AddressFromFragment host) {
        this.host = host;
    }

    @Override
    public void onCheckedChanged(Switch view, boolean b) {
        host.elevatorStatus = b;

        if (host.inputWrapper != null)
            host.inputWrapper.requestFocus();

        host.clearHintBubbles();
    }
}
