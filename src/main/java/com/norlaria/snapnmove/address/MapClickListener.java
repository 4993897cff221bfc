/*
 * On any map tap, hides the soft keyboard for the host's search box when it exists, then clears
 * the host's hint bubbles.
 */
package com.norlaria.snapnmove.address;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

class MapClickListener implements GoogleMap.OnMapClickListener {
    AddressFromFragment host;

    MapClickListener(AddressFromFragment host) {
        this.host = host;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (host.searchBox != null)
            host.inputMethodManager.hideSoftInputFromWindow(host.searchBox.getWindowToken(), 0);

        // clear up all hints
        host.clearHintBubbles();
    }
}
