/*
 * Creates a new MapFragment, stores it on the host AddressToFragment, asks it to deliver its map
 * to the host, and adds it into R.id.map_container_to.
 */
package com.norlaria.snapnmove.address;

import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.widget.MapFragment;

class AddressToMapFragmentRunnable implements Runnable {
    AddressToFragment host;

    AddressToMapFragmentRunnable(AddressToFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.mapFragment = new MapFragment();
        host.mapFragment.getMapAsync(host);
        host.getFragmentManager().beginTransaction().add(R.id.map_container_to, host.mapFragment).commit();
    }
}
