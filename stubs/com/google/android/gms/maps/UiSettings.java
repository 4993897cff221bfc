// Stands in for the Play services maps UiSettings: records the setting made and tells the map's view.
package com.google.android.gms.maps;

public class UiSettings {

    private final GoogleMap map;
    public boolean myLocationButtonEnabled;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
        map.tellMyLocationButtonChanged();
    }
}
