/*
 * Argument-free listener whose onTrigger carries no data back.
 */
package com.norlaria.snapnmove.interfaces;

public interface VoidCallback {
    public void onTrigger();
}
