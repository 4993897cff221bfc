// Stands in for the Facebook SDK's FacebookSdk (shrunken m): a(context) = sdkInitialize; here it only logs.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class m {

    public static void a(Context context) {
        Log.i("FacebookSdk", "sdkInitialize");
    }
}
