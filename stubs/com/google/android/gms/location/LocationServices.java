// Stands in for Play services LocationServices: API is the location API token, FusedLocationApi gives the last
// location.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api("location");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
