// Stands in for the support library's RecyclerView.ViewHolder under its shrunken name: holds a row view
// (field a = itemView).
package android.support.v7.widget;

import android.view.View;

public abstract class ed {

    public final View a;

    public ed(View itemView) {
        a = itemView;
    }
}
