// Stands in for Play services ConnectionResult: the result codes callers compare against.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
