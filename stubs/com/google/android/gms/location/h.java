// Stands in for Play services LocationServices under its shrunken name: a is the location API token, b.a(client)
// the last location, read from the platform LocationManager (GPS, then network).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.n;

public class h {

    public static final com.google.android.gms.common.api.a a = new com.google.android.gms.common.api.a("location");

    public static class b {
        public static Location a(n client) {
            LocationManager lm = (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
            Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }
}
