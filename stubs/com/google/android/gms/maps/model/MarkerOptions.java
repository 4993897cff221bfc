// Stands in for the Play services maps MarkerOptions.
package com.google.android.gms.maps.model;

public class MarkerOptions {

    /**
     * Public fields, unlike the library's MarkerOptions, which exposes these only through getters.
     */
    public LatLng position;
    public String title;
    public String snippet;
    public boolean draggable;
    public BitmapDescriptor icon;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor descriptor) {
        icon = descriptor;
        return this;
    }
}
