// Stands in for a Play services Api token handed to the client builder.
package com.google.android.gms.common.api;

public class Api {

    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
