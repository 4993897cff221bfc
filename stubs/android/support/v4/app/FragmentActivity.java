// Stands in for the support library's FragmentActivity: callers use only platform Activity members.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
