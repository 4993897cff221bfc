package com.norlaria.snapnmove.address;

import com.google.android.gms.maps.h;

class MyLocationButtonListener implements h {

    final AddressToFragment owner;

    /**
     * Constructor
     */
    MyLocationButtonListener(AddressToFragment caller) {
        owner = caller;
    }

    @Override
    public boolean a() {
        // Delegates to the fragment; the method returns true on every call.
        owner.loadCurrentLocation();

        return true;
    }
}
