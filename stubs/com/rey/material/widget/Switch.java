// Stands in for the rey material Switch (no served jar): a view with a checked state that a click toggles.
// Not a CompoundButton, as in the library, so setOnCheckedChangeListener takes its own listener type.
package com.rey.material.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class Switch extends View implements View.OnClickListener {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(Switch view, boolean checked);
    }

    boolean checked;
    int styleId;
    OnCheckedChangeListener listener;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Switch(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public Switch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Switch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(this);
        // android:checked gives the starting state, as in the library's switch.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.checked});
        checked = a.getBoolean(0, false);
        a.recycle();
    }

    public void applyStyle(int styleId) {
        this.styleId = styleId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked == checked)
            return;
        this.checked = checked;
        invalidate();
        if (listener != null)
            listener.onCheckedChanged(this, checked);
    }

    @Override
    public void onClick(View v) {
        setChecked(!checked);
    }

    /** A switch's own size, 48 x 28 dp, where the layout leaves the size to the view. */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float dp = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (48 * dp), widthSpec), resolveSize((int) (28 * dp), heightSpec));
    }

    /** A track with the thumb at its right end and in colour when on, at its left end and grey when off. */
    @Override
    protected void onDraw(Canvas canvas) {
        float dp = getResources().getDisplayMetrics().density;
        float r = Math.min(10 * dp, getHeight() / 2f), y = getHeight() / 2f;
        paint.setColor(checked ? Color.rgb(128, 203, 196) : Color.GRAY);
        canvas.drawRoundRect(r / 2, y - r / 2, getWidth() - r / 2, y + r / 2, r / 2, r / 2, paint);
        paint.setColor(checked ? Color.rgb(0, 150, 136) : Color.LTGRAY);
        canvas.drawCircle(checked ? getWidth() - r : r, y, r, paint);
    }
}
