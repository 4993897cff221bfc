/*
 * Drives a SwipeTouchListener with hand-made touch events over a three-row RecyclerView, checking
 * that a swiped row reaches ItemDismissCallback.onDismiss only once pending dismissals are
 * processed, and that a swipe undone with undoPendingDismiss is never reported.
 */
package com.norlaria.snapnmove.widget.swipe;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.widget.swipe.views.RecyclerItemView;
import com.norlaria.snapnmove.widget.swipe.views.SwipeableView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwipeTouchListenerTest {
    private RecyclerView list;
    private SwipeTouchListener swipe;
    private final List<Integer> dismissed = new ArrayList<Integer>();

    @Test
    public void swipedRowIsDismissedWhenProcessedButNotWhenUndone() {
        list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public int getItemCount() { return 3; }
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                FrameLayout row = new FrameLayout(parent.getContext());
                // Rows 100 px high in a 300 px list sit at y 0-100, 100-200 and 200-300, so y = 50
                // touches row 0 and y = 150 touches row 1.
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                View front = new View(parent.getContext());
                front.setId(R.id.front);
                row.addView(front, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) { };
            }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
        });
        // The list has no window, so it is measured and laid out by hand; without this every row
        // would have zero size and no touch could land on one.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 300);
        swipe = new SwipeTouchListener(new RecyclerItemView(list), new ItemDismissCallback() {
            public boolean canDismiss(int position) { return true; }
            public void onDismiss(SwipeableView view, int position) { dismissed.add(position); }
        });
        swipeRow(50);
        swipe.undoPendingDismiss();
        swipeRow(150);
        assertEquals(0, dismissed.size());
        swipe.processPendingDismisses();
        assertEquals(1, dismissed.size());
        // Position 1 is the second swipe's row; row 0, whose swipe was undone, is not reported.
        assertEquals(1, (int) dismissed.get(0));
    }

    /**
     * Each swipe goes down at x = 20, moves through 150 to 300 and lifts there at a fixed y: a 280
     * px drag to the right, 70% of the 400 px width, over 30 ms.
     */
    private void swipeRow(float y) {
        swipe.onTouch(list, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, y, 0));
        swipe.onTouch(list, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, y, 0));
        swipe.onTouch(list, MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 300, y, 0));
        swipe.onTouch(list, MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 300, y, 0));
    }
}
