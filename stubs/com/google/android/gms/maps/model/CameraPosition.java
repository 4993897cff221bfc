// Stands in for the Play services maps CameraPosition and its Builder (real and shrunken names as called:
// a(float) zoom, b(float) bearing, c(float) tilt).
package com.google.android.gms.maps.model;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static class Builder {
        LatLng target;
        float zoom, tilt, bearing;

        public Builder target(LatLng latLng) {
            target = latLng;
            return this;
        }

        public Builder a(LatLng latLng) {
            return target(latLng);
        }

        public Builder a(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder b(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public Builder c(float tilt) {
            this.tilt = tilt;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, tilt, bearing);
        }

        public CameraPosition a() {
            return build();
        }
    }
}
