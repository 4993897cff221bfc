// Stands in for Play services GoogleApiClient.Builder under its shrunken name.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class o {

    final Context context;
    final List<a> apis = new ArrayList<a>();
    q callbacks;
    r failedListener;

    public o(Context context) {
        this.context = context;
    }

    public o a(q callbacks) {
        this.callbacks = callbacks;
        return this;
    }

    public o a(r listener) {
        failedListener = listener;
        return this;
    }

    public o a(a api) {
        apis.add(api);
        return this;
    }

    public n b() {
        return new n(context, callbacks);
    }
}
