/*
 * Checks CalendarPickerView's range and selection: a selected date before the minimum is refused
 * with IllegalArgumentException, selectDate accepts days from the minimum up to but not including
 * the maximum, days outside the range show as disabled cells, and only a tap on a cell, not
 * selectDate, reaches OnDateSelectedListener.
 */
package com.norlaria.snapnmove.widget.timessquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import java.util.Calendar;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarPickerViewTest {

    /**
     * clear() zeroes the time of day, so two calls for the same day give equal dates; months count
     * from 0, so day(2030, 1, 28) is 28 February 2030.
     */
    private static Date day(int year, int month, int date) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, date);
        return c.getTime();
    }

    /**
     * Depth-first search of the view tree for the cell holding exactly this date; the loop stops
     * at the first hit and null comes back when none matches.
     */
    private static CalendarCellView cellOf(View view, Date date) {
        if (view instanceof CalendarCellView && ((CalendarCellView) view).date.equals(date)) {
            return (CalendarCellView) view;
        }
        CalendarCellView cell = null;
        for (int i = 0; cell == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            cell = cellOf(((ViewGroup) view).getChildAt(i), date);
        }
        return cell;
    }

    @Test
    public void onlyDaysFromMinUntilMaxCanBeSelectedAndATapTellsTheListener() {
        CalendarPickerView calendar = new CalendarPickerView(RuntimeEnvironment.getApplication());
        try {
            calendar.init(day(2030, 0, 10), day(2030, 2, 1)).withSelectedDate(day(2029, 11, 31));
            throw new AssertionError("a date before the range was accepted");
        } catch (IllegalArgumentException expected) {
        }
        calendar.init(day(2030, 0, 10), day(2030, 2, 1)).withSelectedDate(day(2030, 0, 10));
        assertFalse(calendar.selectDate(day(2030, 0, 9)));
        // 1 March 2030 is the maximum itself and is refused, so the range excludes its end; 28
        // February below is its last day.
        assertFalse(calendar.selectDate(day(2030, 2, 1)));
        assertTrue(calendar.selectDate(day(2030, 1, 28)));
        assertFalse(cellOf(calendar, day(2030, 0, 5)).isEnabled());
        final Date[] told = new Date[1];
        calendar.setOnDateSelectedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date, CalendarCellDecorator cell) {
                told[0] = date;
            }

            @Override
            public void onDateUnselected(Date date) { }
        });
        calendar.selectDate(day(2030, 0, 20));
        assertNull(told[0]);
        CalendarCellView cell = cellOf(calendar, day(2030, 1, 3));
        cell.performClick();
        assertEquals(day(2030, 1, 3), told[0]);
        assertTrue(cell.isSelected());
    }
}
