// Stands in for the Play services maps GoogleMap.OnMapClickListener under its shrunken name.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public interface g {
    void a(LatLng point);
}
