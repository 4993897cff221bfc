/*
 * A spinner that calls an optional SpinnerCallback with itself just before its popup list is
 * shown.
 */
package com.norlaria.snapnmove.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.norlaria.snapnmove.interfaces.SpinnerCallback;
import com.rey.material.widget.Spinner;

/**
 * A Spinner that tells its SpinnerCallback when its list opens.
 */
public class FocusListenSpinner extends Spinner {
    private SpinnerCallback spinnerEventsListener;

    public FocusListenSpinner(Context context) {
        super(context);
    }

    public FocusListenSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpinnerEventsListener(SpinnerCallback listener) {
        spinnerEventsListener = listener;
    }

    @Override
    public void showPopup() {
        // The callback runs before super.showPopup, so it can act before the list appears. With no
        // listener set, the popup opens as usual.
        if (spinnerEventsListener != null) {
            spinnerEventsListener.onSpinnerSelected(this);
        }
        super.showPopup();
    }
}
