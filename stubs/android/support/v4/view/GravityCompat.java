// Stands in for the support library's GravityCompat: the platform Gravity values.
package android.support.v4.view;

import android.view.Gravity;

public class GravityCompat {
    public static final int END = Gravity.END;
}
