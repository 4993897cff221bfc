/*
 * init truncates both bounds to midnight and clears the previous months, cells and selection. It
 * then walks month by month from min's month, adding a title and week rows of seven equal slots.
 * Days of the month become CalendarCellView cells, kept in cells with this view as their click
 * listener; the other slots stay blank Views. Both onClick and selectDate go through select, which
 * keeps at most one highlighted cell in selectedCell. selectDate and withSelectedDate search
 * cells, so they find nothing before init has run.
 */
package com.norlaria.snapnmove.widget.timessquare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The months from init's min to max, one week per row. Days in [min, max) can be picked, one at
 * a time; a tap tells the OnDateSelectedListener, selectDate does not.
 */
public class CalendarPickerView extends ScrollView implements View.OnClickListener {
    /**
     * The ScrollView's one child: a vertical column of month titles and week rows.
     */
    private final LinearLayout months;
    private final List<CalendarCellView> cells = new ArrayList<CalendarCellView>();
    private CalendarCellView selectedCell;
    private OnDateSelectedListener listener;

    /**
     * Inner, not static, so withSelectedDate selects on the picker whose init returned it.
     */
    public class FluentInitializer {
        /** Throws IllegalArgumentException when the date is outside the range. */
        public FluentInitializer withSelectedDate(Date date) {
            if (!selectDate(date)) {
                throw new IllegalArgumentException("Date outside the calendar range: " + date);
            }
            return this;
        }
    }

    public CalendarPickerView(Context context) {
        this(context, null);
    }

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        months = new LinearLayout(context);
        months.setOrientation(LinearLayout.VERTICAL);
        addView(months);
    }

    public FluentInitializer init(Date minDate, Date maxDate) {
        Date min = dayOf(minDate);
        Date max = dayOf(maxDate);
        // After truncation, a range inside one day fails: 09:00 and 18:00 of the same day both
        // become midnight, and min is not before max.
        if (!min.before(max)) {
            throw new IllegalArgumentException("minDate must be before maxDate");
        }
        months.removeAllViews();
        cells.clear();
        selectedCell = null;
        Calendar month = Calendar.getInstance();
        month.setTime(min);
        month.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat titleFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        // Months run while their first day is before max. With min on 15 January and max on 1
        // March, January and February are built but not March.
        while (month.getTime().before(max)) {
            TextView title = new TextView(getContext());
            title.setText(titleFormat.format(month.getTime()));
            title.setPadding(0, 24, 0, 8);
            months.addView(title);
            Calendar day = (Calendar) month.clone();
            // This is the number of days to step back to the week's first day. With Sunday first
            // (1) and the 1st on a Wednesday (4), (4 - 1 + 7) % 7 = 3, so the row starts on the
            // Sunday before.
            int lead = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
            day.add(Calendar.DATE, -lead);
            // Rows go on while the row's first day is in the month or before it. before(month)
            // covers lead days from December ahead of a January, whose MONTH differs. The loop
            // ends once a row starts in the next month.
            while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH) || day.before(month)) {
                LinearLayout week = new LinearLayout(getContext());
                for (int i = 0; i < 7; i++) {
                    View cell = new View(getContext());
                    if (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                        CalendarCellView dayCell = new CalendarCellView(getContext(), day.getTime(),
                                Integer.toString(day.get(Calendar.DAY_OF_MONTH)));
                        // A day is enabled only in [min, max), so the day of max itself stays
                        // disabled.
                        dayCell.setEnabled(!day.getTime().before(min) && day.getTime().before(max));
                        dayCell.setOnClickListener(this);
                        cells.add(dayCell);
                        cell = dayCell;
                    }
                    // Zero width with weight 1 splits each row into seven equal columns.
                    week.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                    day.add(Calendar.DATE, 1);
                }
                months.addView(week);
            }
            month.add(Calendar.MONTH, 1);
        }
        return new FluentInitializer();
    }

    /** Selects the day of date; false when it is outside the range. */
    public boolean selectDate(Date date) {
        Date day = dayOf(date);
        for (CalendarCellView cell : cells) {
            // Cell dates are midnight, like dayOf(date), so equals matches by day. A matching cell
            // that is disabled is skipped, which gives false.
            if (cell.date.equals(day) && cell.isEnabled()) {
                select(cell);
                return true;
            }
        }
        return false;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Only day cells get this listener, so the cast holds.
        CalendarCellView cell = (CalendarCellView) view;
        select(cell);
        if (listener != null) {
            listener.onDateSelected(cell.date, cell);
        }
    }

    private void select(CalendarCellView cell) {
        // Null before the first selection and again after each init.
        if (selectedCell != null) {
            selectedCell.setSelected(false);
        }
        selectedCell = cell;
        cell.setSelected(true);
    }

    private static Date dayOf(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTime();
    }
}
