// Stands in for Play services GoogleApiClient under its shrunken name: connecting always succeeds, and the
// connection callback comes on the main thread as with the real client.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class n {

    public final Context context;
    final q callbacks;
    boolean connected;

    n(Context context, q callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    /** Connects. */
    public void b() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                if (callbacks != null)
                    callbacks.a((android.os.Bundle) null);
            }
        });
    }

    /** Disconnects. */
    public void c() {
        connected = false;
    }

    /** Whether connected. */
    public boolean d() {
        return connected;
    }
}
