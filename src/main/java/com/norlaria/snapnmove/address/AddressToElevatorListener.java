/*
 * Mirrors the switch's checked state into the owner's disAssemblyChecked flag, then moves focus
 * back to the owner's input wrapper when one exists.
 */
package com.norlaria.snapnmove.address;

import com.rey.material.widget.Switch;

class AddressToElevatorListener implements Switch.OnCheckedChangeListener {
    final AddressToFragment owner;

    AddressToElevatorListener(AddressToFragment caller) {
        owner = caller;
    }

    @Override
    public void onCheckedChanged(Switch view, boolean checked) {
        owner.disAssemblyChecked = checked;
        if (owner.inputWrapper != null) {
            owner.inputWrapper.requestFocus();
        }
    }
}
