package com.norlaria.snapnmove.widget.timessquare;

/**
 * What the date listener is handed beside the date: the tapped day cell.
 */
public interface CalendarCellDecorator {
}
