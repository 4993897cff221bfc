package com.norlaria.snapnmove.widget.swipe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Item touch listener that turns a tap on a row into onItemClick with the innermost visible view
 * under the finger (a slid-away front uncovers the undo/delete views) and the row's position.
 * It takes the touches that start on a row; the list's swipe listener still sees them first.
 */
public class ItemDecoration implements RecyclerView.OnItemTouchListener {
    private final ItemClickCallback callback;
    private final int slop;
    private float downX;
    private float downY;

    public ItemDecoration(Context context, ItemClickCallback callback) {
        this.callback = callback;
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        downX = e.getX();
        downY = e.getY();
        return rv.findChildViewUnder(downX, downY) != null;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() != MotionEvent.ACTION_UP
                || Math.abs(e.getX() - downX) > slop || Math.abs(e.getY() - downY) > slop) {
            return;
        }
        View row = rv.findChildViewUnder(e.getX(), e.getY());
        if (row != null) {
            callback.onItemClick(innermost(rv, e.getX(), e.getY()), rv.getChildPosition(row));
        }
    }

    private static View innermost(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x - child.getLeft() - child.getTranslationX();
                float cy = y - child.getTop() - child.getTranslationY();
                if (child.getVisibility() == View.VISIBLE && child.getAlpha() > 0f
                        && cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()) {
                    return innermost(child, cx, cy);
                }
            }
        }
        return view;
    }
}
