package com.norlaria.snapnmove.common;

public class ValueCheck {

    /** True when the value is blank, not a number, or below the limit. */
    public static boolean isBlankOrBelow(String value, double limit) {
        if (value.trim().equals("")) {
            return true;
        }
        try {
            return Double.parseDouble(value.trim()) < limit;
        } catch (NumberFormatException e) {
            return true;
        }
    }
}
