package com.norlaria.snapnmove.widget;

import com.google.android.gms.maps.GoogleMap;

/**
 * Told by MapFragment when its map is ready.
 */
public interface MapReadyListener {
    void onMapReady(GoogleMap map);
}
