/*
 * Handles the map's my-location button by asking the owner to load the current location. Returning
 * true marks the click as consumed, so the map's default camera move does not run.
 */
package com.norlaria.snapnmove.address;

import com.google.android.gms.maps.GoogleMap;

class MyLocationButtonListener implements GoogleMap.OnMyLocationButtonClickListener {

    final AddressToFragment owner;

    /**
     * Constructor
     */
    MyLocationButtonListener(AddressToFragment caller) {
        owner = caller;
    }

    @Override
    public boolean onMyLocationButtonClick() {
        owner.loadCurrentLocation();

        return true;
    }
}
