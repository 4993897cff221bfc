/*
 * Dialog button handler that only dismisses the dialog, whichever button was pressed. A null
 * dialog is ignored.
 */
package com.norlaria.snapnmove.detail;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener{

    final DetailFooter footer;

    DismissDialogListener(DetailFooter footer ){
        this.footer = footer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
