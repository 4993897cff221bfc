package com.norlaria.snapnmove.widget;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.c_2;

/**
 * Told by MapFragment when its map is ready. The map is one object under both names (c_2 is a
 * GoogleMap); a listener implements the form it declares and the other hands on to it.
 */
public interface MapReadyListener {
    default void onMapReady(c_2 map) {
        onMapReady((GoogleMap) map);
    }

    default void onMapReady(GoogleMap map) {
        onMapReady((c_2) map);
    }
}
