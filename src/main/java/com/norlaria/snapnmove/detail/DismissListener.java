/*
 * Button handler that closes the dialog it is attached to, for any button. Nothing happens when
 * the dialog is null.
 */
package com.norlaria.snapnmove.detail;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener{

    final DetailFooter footer;

    DismissListener(DetailFooter footer){
        this.footer = footer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
