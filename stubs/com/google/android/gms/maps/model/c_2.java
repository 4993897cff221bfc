// Stands in for the Play services maps CameraPosition.Builder under its shrunken name.
package com.google.android.gms.maps.model;

public class c_2 extends CameraPosition.Builder {
}
