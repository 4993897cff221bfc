// Stands in for the support library's DrawerLayout (no served jar): a FrameLayout whose children with a horizontal
// layout_gravity are drawers, shown when open and gone when closed. A drag from the edge of an unlocked drawer opens
// it; a tap outside an open drawer closes it.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    int lockMode;
    /** The side whose edge the touch began at, while a drag from it can open that drawer; else 0. */
    int dragEdge;
    float downX;
    /** True while a touch that began outside an open drawer is under way. */
    boolean closeOnUp;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    int side(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    boolean isDrawer(View child) {
        int side = side(child);
        return side == Gravity.LEFT || side == Gravity.RIGHT;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawer(getChildAt(i)))
                getChildAt(i).setVisibility(GONE);
        }
    }

    public void setDrawerLockMode(int mode) {
        lockMode = mode;
        if (mode == LOCK_MODE_LOCKED_CLOSED) {
            for (int i = 0; i < getChildCount(); i++) {
                if (isDrawer(getChildAt(i)))
                    closeDrawer(getChildAt(i));
            }
        }
    }

    View drawerAt(int side) {
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawer(getChildAt(i)) && side(getChildAt(i)) == side)
                return getChildAt(i);
        }
        return null;
    }

    View findOpenDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawer(getChildAt(i)) && getChildAt(i).getVisibility() == VISIBLE)
                return getChildAt(i);
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN)
            return false;
        View open = findOpenDrawer();
        closeOnUp = open != null && (ev.getX() < open.getLeft() || ev.getX() >= open.getRight());
        float edge = 20 * getResources().getDisplayMetrics().density;
        int side = ev.getX() < edge ? Gravity.LEFT : ev.getX() >= getWidth() - edge ? Gravity.RIGHT : 0;
        dragEdge = open == null && lockMode == LOCK_MODE_UNLOCKED && side != 0 && drawerAt(side) != null ? side : 0;
        downX = ev.getX();
        return closeOnUp || dragEdge != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float inward = dragEdge == Gravity.LEFT ? ev.getX() - downX : downX - ev.getX();
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && dragEdge != 0
                && inward > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            openDrawer(dragEdge);
            dragEdge = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && closeOnUp) {
            closeDrawer(findOpenDrawer());
            closeOnUp = false;
        }
        return true;
    }

    /** Closes the drawer view. */
    public void closeDrawer(View drawer) {
        drawer.setVisibility(GONE);
    }

    /** Opens the drawer at this gravity. */
    public void openDrawer(int gravity) {
        View drawer = drawerAt(Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK);
        if (drawer != null) {
            drawer.setVisibility(VISIBLE);
            drawer.bringToFront();
        }
    }
}
