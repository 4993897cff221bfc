// Stands in for the support library's RecyclerView.Adapter under its shrunken name: a() item count,
// a(ViewGroup, int) make a holder, a(ed, int) bind it; c() data changed, c(int) item removed.
package android.support.v7.widget;

import android.view.ViewGroup;

public abstract class dd {

    RecyclerView view;

    public abstract int a();

    public abstract ed a(ViewGroup parent, int viewType);

    public abstract void a(ed holder, int position);

    public final void c() {
        if (view != null)
            view.rebuild();
    }

    public final void c(int position) {
        if (view != null)
            view.rebuild();
    }
}
