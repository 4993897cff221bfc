// Stands in for Play services GoogleApiClient.ConnectionCallbacks under its shrunken name.
package com.google.android.gms.common.api;

import android.os.Bundle;

public interface q {
    void a(Bundle connectionHint);

    void a(int cause);
}
