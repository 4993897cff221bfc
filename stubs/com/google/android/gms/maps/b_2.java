// Stands in for the Play services maps CameraUpdateFactory under its shrunken name.
package com.google.android.gms.maps;

public class b_2 extends CameraUpdateFactory {
}
