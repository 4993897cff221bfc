// Stands in for the Play services maps UiSettings: records the setting made.
package com.google.android.gms.maps;

public class UiSettings {

    public boolean myLocationButtonEnabled;

    public void a(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
