/*
 * Listener handed the rey material Spinner that triggered onSpinnerSelected.
 */
package com.norlaria.snapnmove.interfaces;

import com.rey.material.widget.Spinner;

public interface SpinnerCallback {
    public void onSpinnerSelected(Spinner spinner);
}
