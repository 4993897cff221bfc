/*
 * A TextView for one calendar day that keeps the day's Date for the picker to read. It shows
 * selection as a light gray background and disabled state as 30% opacity.
 */
package com.norlaria.snapnmove.widget.timessquare;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Date;

/**
 * One day of a month in the CalendarPickerView; disabled when outside the picker's range.
 */
public class CalendarCellView extends TextView implements CalendarCellDecorator {
    /**
     * Set once per cell; selectDate compares it with a date truncated to midnight.
     */
    final Date date;

    CalendarCellView(Context context, Date date, String label) {
        super(context);
        this.date = date;
        setText(label);
        setGravity(Gravity.CENTER);
        setPadding(0, 16, 0, 16);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Both overrides call super first, so isSelected and isEnabled agree with the look.
        setBackgroundColor(selected ? Color.LTGRAY : Color.TRANSPARENT);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.3f);
    }
}
