package com.norlaria.snapnmove.address;

import com.google.android.gms.maps.GoogleMap;

class AddressFromMyLocationListener implements GoogleMap.OnMyLocationButtonClickListener {
    AddressFromFragment host;

    AddressFromMyLocationListener(AddressFromFragment host) {
        this.host = host;
    }

    @Override
    public boolean onMyLocationButtonClick() {
        host.loadCurrentLocation();
        // Returning true stops the map's default camera move; loadCurrentLocation handles it
        // instead.
        return true;
    }
}
