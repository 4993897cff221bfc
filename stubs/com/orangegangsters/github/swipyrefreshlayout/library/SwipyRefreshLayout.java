// Stands in for SwipyRefreshLayout (no served jar): a FrameLayout that asks its listener to refresh when its
// content, already at its top or bottom end, is pulled further.
package com.orangegangsters.github.swipyrefreshlayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipyRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    OnRefreshListener listener;
    boolean refreshing;
    float downY;

    public SwipyRefreshLayout(Context context) {
        super(context);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && listener != null
                && getChildCount() > 0) {
            float dy = ev.getY() - downY;
            int pull = 4 * ViewConfiguration.get(getContext()).getScaledTouchSlop();
            View content = getChildAt(0);
            SwipyRefreshLayoutDirection direction = null;
            if (dy > pull && !content.canScrollVertically(-1))
                direction = SwipyRefreshLayoutDirection.TOP;
            else if (dy < -pull && !content.canScrollVertically(1))
                direction = SwipyRefreshLayoutDirection.BOTTOM;
            if (direction != null) {
                refreshing = true;
                listener.onRefresh(direction);
            }
        }
        // Never takes the gesture from the content and draws no progress indicator, unlike the
        // library. Once a refresh fires, no other can fire until setRefreshing(false).
        return false;
    }
}
