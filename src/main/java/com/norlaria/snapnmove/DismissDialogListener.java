/*
 * Dismisses the clicked dialog whatever button was pressed, since which is ignored.
 */
package com.norlaria.snapnmove;

import android.content.DialogInterface;

/**
 * Closes MoveActivity's notice dialog.
 */
class DismissDialogListener implements DialogInterface.OnClickListener {

    final MoveActivity activity;

    DismissDialogListener(MoveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null dialog is skipped, so the click then does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
