package com.norlaria.snapnmove.widget.dialog;

import android.app.Activity;

/**
 * The name MoveActivity uses for the same styled alert builder.
 */
public class CustomAlertDialogBuilder extends AlertDialogBuilder {

    public CustomAlertDialogBuilder(Activity activity) {
        super(activity);
    }
}
