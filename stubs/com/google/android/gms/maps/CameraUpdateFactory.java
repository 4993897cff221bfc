// Stands in for the Play services maps CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdateFactory {

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(1f, null, null);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(0f, zoom, null);
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(0f, null, position);
    }
}
