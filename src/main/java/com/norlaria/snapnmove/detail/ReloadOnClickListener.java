/*
 * Dialog button handler that closes the dialog and calls the upload fragment's
 * checkNetworkAndStart again; a null dialog does nothing.
 */
package com.norlaria.snapnmove.detail;

import android.content.DialogInterface;

class ReloadOnClickListener implements DialogInterface.OnClickListener {
	final UploadFragment fragment;
	
	ReloadOnClickListener(UploadFragment fragment){
		this.fragment=fragment;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which) {
  	  if (dialog != null){
	      dialog.dismiss();
	      fragment.checkNetworkAndStart();
	  }
	}
    
   
}
