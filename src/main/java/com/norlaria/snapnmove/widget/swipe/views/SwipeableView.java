package com.norlaria.snapnmove.widget.swipe.views;

import android.content.Context;
import android.view.View;

/**
 * The list a SwipeTouchListener works on: its rows and their positions.
 */
public interface SwipeableView {
    Context getContext();

    int getChildCount();

    View getChildAt(int index);

    int getChildPosition(View child);
}
