package com.norlaria.snapnmove.address;

import com.google.android.gms.maps.GoogleMap;

class MapTouchListener implements GoogleMap.OnMyLocationButtonClickListener {
    AddressFromFragment host;

    MapTouchListener(AddressFromFragment host) {
        this.host = host;
    }

    @Override
    public boolean onMyLocationButtonClick() {
        host.loadCurrentLocation();
        // Returning true stops the map's default camera move; focusCurrentLocation handles it
        // instead.
        return true;
    }
}
