/*
 * Creates a new MapFragment, stores it on the host AddressFromFragment, asks it to deliver its map
 * to the host, and adds it into R.id.map_container.
 */
package com.norlaria.snapnmove.address;

import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.widget.MapFragment;

class AddMapFragmentRunnable implements Runnable {
    AddressFromFragment host;

    AddMapFragmentRunnable(AddressFromFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.mapFragment = new MapFragment();
        host.mapFragment.getMapAsync(host);
        host.getFragmentManager().beginTransaction().add(R.id.map_container, host.mapFragment).commit();
    }
}
