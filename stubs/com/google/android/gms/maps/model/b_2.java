// Stands in for the Play services maps BitmapDescriptorFactory under its shrunken name: a(resId) = fromResource.
package com.google.android.gms.maps.model;

public class b_2 {

    public static BitmapDescriptor a(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
