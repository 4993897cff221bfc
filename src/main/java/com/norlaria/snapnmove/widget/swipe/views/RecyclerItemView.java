/*
 * Adapts a RecyclerView to SwipeableView by passing each of the four calls unchanged to the
 * wrapped view. Swipe handling can then read the context, the attached child rows and a row's
 * position through one interface.
 */
package com.norlaria.snapnmove.widget.swipe.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A RecyclerView seen as a SwipeableView.
 */
public class RecyclerItemView implements SwipeableView {
    private final RecyclerView recyclerView;

    public RecyclerItemView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public Context getContext() {
        return recyclerView.getContext();
    }

    @Override
    public int getChildCount() {
        return recyclerView.getChildCount();
    }

    @Override
    public View getChildAt(int index) {
        return recyclerView.getChildAt(index);
    }

    @Override
    public int getChildPosition(View child) {
        return recyclerView.getChildPosition(child);
    }
}
