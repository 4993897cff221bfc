// Stands in for Fabric (shrunken f): a(context, kits) starts the kits; here it only logs.
package b.a.a.a;

import android.content.Context;
import android.util.Log;

public class f {

    public static void a(Context context, Object... kits) {
        Log.i("Fabric", "with " + kits.length + " kit(s)");
    }
}
