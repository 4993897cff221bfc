/*
 * Sets the pager's left and right padding each to a third of its measured width. The current page
 * fills the middle third, and since padding is not clipped, neighbours are drawn in the side
 * thirds.
 */
package com.norlaria.snapnmove.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager whose current page takes the middle third, so the neighbour pages show beside it.
 */
public class MultiViewPager extends ViewPager {

    public MultiViewPager(Context context) {
        super(context);
        setClipToPadding(false);
    }

    public MultiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = MeasureSpec.getSize(widthMeasureSpec) / 3;
        // Padding is reset only when it differs, because setPadding asks for a new layout. For a
        // width of 900 px each side becomes 300 px, leaving 300 px for the page.
        if (getPaddingLeft() != side || getPaddingRight() != side) {
            setPadding(side, getPaddingTop(), side, getPaddingBottom());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
