/*
 * Hides the soft keyboard on every map tap, using the search box's window token. The tapped
 * position is ignored, and nothing happens while the owner's search box is null.
 */
package com.norlaria.snapnmove.address;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

class MapClickHideKeyboardListener implements GoogleMap.OnMapClickListener {

    final AddressToFragment owner;
    /**
     * Constructor
     */
    MapClickHideKeyboardListener(AddressToFragment caller) {
        owner = caller;
    }

    @Override
    public void onMapClick(LatLng position) {
        if (owner.searchBox != null) {
            owner.inputMethodManager.hideSoftInputFromWindow(owner.searchBox.getWindowToken(), 0);
        }
    }
}
