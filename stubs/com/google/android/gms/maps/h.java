// Stands in for the Play services maps GoogleMap.OnMyLocationButtonClickListener under its shrunken name.
package com.google.android.gms.maps;

public interface h {
    boolean a();
}
