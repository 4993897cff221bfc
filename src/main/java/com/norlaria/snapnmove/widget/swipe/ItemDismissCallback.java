package com.norlaria.snapnmove.widget.swipe;

import com.norlaria.snapnmove.widget.swipe.views.SwipeableView;

public interface ItemDismissCallback {
    boolean canDismiss(int position);

    /** Called by processPendingDismisses for the row swiped away and not undone. */
    void onDismiss(SwipeableView view, int position);
}
