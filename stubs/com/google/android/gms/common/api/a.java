// Stands in for a Play services Api token (shrunken a) handed to the client builder.
package com.google.android.gms.common.api;

public class a {

    public final String name;

    public a(String name) {
        this.name = name;
    }
}
