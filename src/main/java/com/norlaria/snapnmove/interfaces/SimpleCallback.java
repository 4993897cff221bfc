/*
 * Listener with no arguments or result, invoked through onDone.
 */
package com.norlaria.snapnmove.interfaces;

// ************************** Callback Interface ***************************************

public interface SimpleCallback {
    public void onDone();
}
