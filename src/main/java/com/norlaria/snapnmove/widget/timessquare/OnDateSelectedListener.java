/*
 * Callback the picker calls with a tapped day and its cell.
 */
package com.norlaria.snapnmove.widget.timessquare;

import java.util.Date;

public interface OnDateSelectedListener {
    void onDateSelected(Date date, CalendarCellDecorator cell);

    void onDateUnselected(Date date);
}
