/*
 * Checks isBlankOrBelow. Empty, whitespace-only and non-numeric text all give true. A number, with
 * surrounding spaces allowed, gives true only when it is strictly below the limit, so 4 passes at
 * 4.5 while 4.5 itself does not.
 */
package com.norlaria.snapnmove.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValueCheckTest {

    @Test
    public void blankOrNonNumberCounts() {
        assertTrue(ValueCheck.isBlankOrBelow("", 0.0));
        assertTrue(ValueCheck.isBlankOrBelow("  ", 0.0));
        assertTrue(ValueCheck.isBlankOrBelow("x", 0.0));
    }

    @Test
    public void numberIsComparedWithTheLimit() {
        assertTrue(ValueCheck.isBlankOrBelow("4", 4.5));
        assertFalse(ValueCheck.isBlankOrBelow("4.5", 4.5));
        assertFalse(ValueCheck.isBlankOrBelow(" 5 ", 4.5));
    }
}
