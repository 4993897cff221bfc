// Stands in for the support library's LinearLayoutManager: the stand-in RecyclerView always lists vertically.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
