/*
 * Listener receiving one Boolean result, which, being boxed, may be null.
 */
package com.norlaria.snapnmove.interfaces;

public interface BooleanCallback {
    public void onResult(Boolean result);

}
