package com.norlaria.snapnmove.address;

import com.google.android.gms.maps.model.LatLng;

class MapClickListener implements com.google.android.gms.maps.g {
    AddressFromFragment host;

    MapClickListener(AddressFromFragment host) {
        this.host = host;
    }

    @Override
    public void a(LatLng latLng) {
        // Hides the keyboard only while searchBox exists; hint bubbles are cleared on every call.
        if (host.searchBox != null)
            host.inputMethodManager.hideSoftInputFromWindow(host.searchBox.getWindowToken(), 0);

        // clear up all hints
        host.clearHintBubbles();
    }
}
