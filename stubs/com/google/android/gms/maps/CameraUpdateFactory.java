// Stands in for the Play services maps CameraUpdateFactory (real and shrunken names as called: a() zoom in,
// a(float) zoom to, a(CameraPosition) = newCameraPosition).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdateFactory {

    public static CameraUpdate a() {
        return new CameraUpdate(1f, null, null);
    }

    public static CameraUpdate a(float zoom) {
        return new CameraUpdate(0f, zoom, null);
    }

    public static CameraUpdate a(CameraPosition position) {
        return new CameraUpdate(0f, null, position);
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return a(position);
    }
}
