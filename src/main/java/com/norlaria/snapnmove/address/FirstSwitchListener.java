package com.norlaria.snapnmove.address;

import com.rey.material.widget.Switch;
import com.rey.material.widget.af;

class FirstSwitchListener implements af {
    final AddressToFragment owner;

    FirstSwitchListener(AddressToFragment caller) {
        owner = caller;
    }

    @Override
    public void a(Switch view, boolean checked) {
        // Records the switch state on the fragment.
        owner.disAssemblyChecked = checked;
        // Moves focus back to the input area when it exists.
        if (owner.inputWrapper != null) {
            owner.inputWrapper.requestFocus();
        }
    }
}
