// Stands in for the Play services maps CameraUpdate: a zoom step, a zoom level or a whole camera position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdate {

    public final float zoomBy;
    public final Float zoom;
    public final CameraPosition position;

    CameraUpdate(float zoomBy, Float zoom, CameraPosition position) {
        this.zoomBy = zoomBy;
        this.zoom = zoom;
        this.position = position;
    }
}
