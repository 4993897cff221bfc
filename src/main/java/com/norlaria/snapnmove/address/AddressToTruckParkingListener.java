/*
 * Mirrors the switch's checked state into the owner's parkingTruckChecked flag, then moves focus
 * back to the owner's input wrapper when one exists.
 */
package com.norlaria.snapnmove.address;

import com.rey.material.widget.Switch;

class AddressToTruckParkingListener implements Switch.OnCheckedChangeListener {
    final AddressToFragment owner;

    AddressToTruckParkingListener(AddressToFragment caller) {
        owner = caller;
    }

    @Override
    public void onCheckedChanged(Switch view, boolean checked) {
        owner.parkingTruckChecked = checked;
        if (owner.inputWrapper != null) {
            owner.inputWrapper.requestFocus();
        }
    }
}
