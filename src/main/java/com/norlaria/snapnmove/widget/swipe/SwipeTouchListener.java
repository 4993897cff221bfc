/*
 * Tracks one touch at a time in fields set on ACTION_DOWN and read by later events. pending maps
 * adapter positions to the front views that were swiped out, kept in position order. onTouch
 * returns false until a horizontal swipe starts, so taps and vertical scrolls still reach the
 * list.
 */
package com.norlaria.snapnmove.widget.swipe;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.widget.swipe.views.SwipeableView;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Swipe-to-dismiss with undo. A row's front slides with the finger; let go past a third of its
 * width, it slides out and the row becomes a pending dismiss, showing the undo/delete views
 * under it. processPendingDismisses hands the pending rows to the callback (last position
 * first, so the others keep theirs); undoPendingDismiss slides them back.
 */
public class SwipeTouchListener implements View.OnTouchListener {
    private final SwipeableView list;
    private final ItemDismissCallback callback;
    private final int slop;
    private final TreeMap<Integer, View> pending = new TreeMap<Integer, View>();
    private boolean paused;
    private boolean swiping;
    private View front;
    private int downPosition;
    private float downX;
    private float downY;

    public SwipeTouchListener(SwipeableView list, ItemDismissCallback callback) {
        this.list = list;
        this.callback = callback;
        slop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
    }

    /** Pauses swiping while the list is dragged by a scroll. */
    public RecyclerView.OnScrollListener makeScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // This is set from the list's scroll state. While it is true, ACTION_DOWN picks no
                // row, so no swipe can start until the state changes.
                paused = newState == 1;
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                front = null;
                swiping = false;
                downX = event.getX();
                downY = event.getY();
                // Children are searched from the last one, by vertical bounds only, and the first
                // row holding the touch wins. A row already pending, or one refused by canDismiss,
                // leaves front null.
                for (int i = list.getChildCount() - 1; i >= 0 && !paused; i--) {
                    View row = list.getChildAt(i);
                    if (downY >= row.getTop() && downY < row.getBottom()) {
                        downPosition = list.getChildPosition(row);
                        if (!pending.containsKey(downPosition) && callback.canDismiss(downPosition)) {
                            View content = row.findViewById(R.id.front);
                            front = content != null ? content : row;
                        }
                        break;
                    }
                }
                // Returning false on down lets the list and its other listeners see the touch too.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (front == null) {
                    return false;
                }
                float dx = event.getX() - downX;
                // A swipe starts only when horizontal travel passes the touch slop and exceeds
                // vertical travel. The parent is then told not to intercept, so a scrolling
                // container cannot take the gesture mid-swipe.
                if (!swiping && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    swiping = true;
                    if (view.getParent() != null) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (swiping) {
                    front.setTranslationX(dx);
                    // Alpha fades linearly with distance: for a 600 px front, dx of 150 gives
                    // 0.75, and anything past 600 gives 0. Math.max(1, ...) keeps a zero width
                    // from dividing by zero.
                    front.setAlpha(Math.max(0f, 1f - Math.abs(dx) / Math.max(1, front.getWidth())));
                }
                return swiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (front == null || !swiping) {
                    front = null;
                    return false;
                }
                float travel = event.getX() - downX;
                // Only a finished lift past a third of the width dismisses, e.g. more than 200 px
                // on a 600 px row. A cancel always slides the front back.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(travel) > front.getWidth() / 3f) {
                    front.animate().translationX(Math.signum(travel) * front.getWidth()).alpha(0f).setDuration(200);
                    pending.put(downPosition, front);
                } else {
                    front.animate().translationX(0f).alpha(1f).setDuration(200);
                }
                front = null;
                swiping = false;
                return true;
        }
        return false;
    }

    public void processPendingDismisses() {
        // Rows are copied highest position first, and the map is cleared before any callback.
        // Removing a row then never shifts the positions still to be handled, and a callback that
        // calls back in finds nothing to process again.
        ArrayList<Map.Entry<Integer, View>> rows = new ArrayList<Map.Entry<Integer, View>>(pending.descendingMap().entrySet());
        pending.clear();
        for (Map.Entry<Integer, View> row : rows) {
            row.getValue().animate().cancel();
            // The front is put back in place before onDismiss, so the row view shows its content
            // again if it is reused.
            row.getValue().setTranslationX(0f);
            row.getValue().setAlpha(1f);
            callback.onDismiss(list, row.getKey());
        }
    }

    public void undoPendingDismiss() {
        for (View row : pending.values()) {
            row.animate().translationX(0f).alpha(1f).setDuration(200);
        }
        pending.clear();
    }
}
