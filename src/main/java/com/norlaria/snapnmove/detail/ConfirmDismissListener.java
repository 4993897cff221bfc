/*
 * Dialog button handler that closes the dialog and then submits the quote through the footer. A
 * null dialog makes it do nothing.
 */
package com.norlaria.snapnmove.detail;

import android.content.DialogInterface;

class ConfirmDismissListener implements DialogInterface.OnClickListener{

    final DetailFooter footer;

    ConfirmDismissListener(DetailFooter footer ){
        this.footer = footer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
            footer.submitQuote();
        }
    }

}
