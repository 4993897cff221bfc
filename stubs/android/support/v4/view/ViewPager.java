// Stands in for the support library's ViewPager (no served jar): keeps the current page and its neighbours
// (offscreen limit) made by the adapter, lays the current page over the pager's padded area with the others beside
// it, moves between pages by setCurrentItem or a horizontal drag, and tells the page listeners.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    PagerAdapter adapter;
    int current;
    int pageMargin;
    int offscreenLimit = 1;
    boolean firstLayout = true;
    boolean inLayout;
    final SparseArray<Object> pages = new SparseArray<Object>();
    OnPageChangeListener listener;
    PageTransformer transformer;
    float downX, downY;
    int dragOffset;
    boolean dragging;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.pager = null;
            for (int i = 0; i < pages.size(); i++)
                adapter.destroyItem(this, pages.keyAt(i), pages.valueAt(i));
            pages.clear();
        }
        adapter = newAdapter;
        current = 0;
        if (adapter != null)
            adapter.pager = this;
        if (!firstLayout)
            populate();
        requestLayout();
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * smoothScroll is ignored and the page changes at once, where the library animates;
     * onPageScrolled(item, 0, 0) is also sent when the item is already current, where the library,
     * once pages exist, sends nothing.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() <= 0)
            return;
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != current;
        current = item;
        if (!firstLayout)
            populate();
        requestLayout();
        if (changed) {
            if (listener != null)
                listener.onPageSelected(item);
        }
        if (listener != null)
            listener.onPageScrolled(item, 0f, 0);
    }

    public void setPageMargin(int marginPixels) {
        pageMargin = marginPixels;
        requestLayout();
    }

    public void setOnPageChangeListener(OnPageChangeListener l) {
        listener = l;
    }

    /**
     * reverseDrawingOrder is ignored here, while the library uses it to set the order in which
     * pages are drawn.
     */
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer pageTransformer) {
        transformer = pageTransformer;
    }

    void dataChanged() {
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (adapter.getItemPosition(pages.valueAt(i)) == PagerAdapter.POSITION_NONE) {
                adapter.destroyItem(this, pages.keyAt(i), pages.valueAt(i));
                pages.removeAt(i);
            }
        }
        current = Math.max(0, Math.min(current, adapter.getCount() - 1));
        populate();
        requestLayout();
    }

    void populate() {
        if (adapter == null)
            return;
        int count = adapter.getCount();
        for (int i = pages.size() - 1; i >= 0; i--) {
            int pos = pages.keyAt(i);
            if (pos >= count || Math.abs(pos - current) > offscreenLimit) {
                adapter.destroyItem(this, pos, pages.valueAt(i));
                pages.removeAt(i);
            }
        }
        for (int pos = Math.max(0, current - offscreenLimit); pos <= Math.min(count - 1, current + offscreenLimit); pos++) {
            if (pages.indexOfKey(pos) < 0)
                pages.put(pos, adapter.instantiateItem(this, pos));
        }
    }

    int positionOf(View child) {
        for (int i = 0; i < pages.size(); i++) {
            if (adapter.isViewFromObject(child, pages.valueAt(i)))
                return pages.keyAt(i);
        }
        return -1;
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        if (inLayout)
            addViewInLayout(child, index, params);
        else
            super.addView(child, index, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        inLayout = true;
        populate();
        inLayout = false;
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        firstLayout = false;
        int w = r - l - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int pos = positionOf(child);
            if (pos < 0)
                continue;
            int left = getPaddingLeft() + (pos - current) * (w + pageMargin) + dragOffset;
            child.layout(left, getPaddingTop(), left + w, getPaddingTop() + child.getMeasuredHeight());
            if (transformer != null && w > 0)
                transformer.transformPage(child, (left - getPaddingLeft()) / (float) (w + pageMargin));
        }
    }

    void scrollState(int state) {
        if (listener != null)
            listener.onPageScrollStateChanged(state);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            float dx = Math.abs(ev.getX() - downX);
            if (dx > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dx > Math.abs(ev.getY() - downY)) {
                dragging = true;
                // Only states 1 (dragging) and 0 (idle, on release) are ever reported; with no
                // animation, the library's settling state 2 never occurs.
                scrollState(1);
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Pages follow the finger by being laid out again with this offset; no
                // onPageScrolled is sent during the drag, unlike the library.
                dragOffset = (int) (ev.getX() - downX);
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int target = current;
                // A drag beyond a quarter of the width turns the page: on a 400 px pager, more
                // than 100 px to the left moves to the next page; fling speed, which the library
                // weighs, plays no part.
                if (dragOffset < -getWidth() / 4)
                    target++;
                else if (dragOffset > getWidth() / 4)
                    target--;
                dragOffset = 0;
                dragging = false;
                setCurrentItem(target);
                scrollState(0);
                return true;
        }
        return false;
    }
}
