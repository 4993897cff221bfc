/*
 * Extends ViewPager with a flag that, when false, makes it neither intercept nor handle touches.
 * The user then cannot swipe between pages, while code can still change them.
 */
package com.norlaria.snapnmove.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off; setCurrentItem still works.
 */
public class CapturePager extends ViewPager {
    private boolean pagingEnabled = true;

    public CapturePager(Context context) {
        super(context);
    }

    public CapturePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With paging off, the children get every touch and the pager's own drag logic never runs.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
