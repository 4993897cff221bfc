package com.norlaria.snapnmove.widget.swipe;

import android.view.View;

public interface ItemClickCallback {
    /** view is the innermost view tapped in the row at position. */
    void onItemClick(View view, int position);
}
