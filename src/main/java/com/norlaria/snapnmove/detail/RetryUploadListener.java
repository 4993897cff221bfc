/*
 * Dialog button handler that dismisses the dialog and asks the hosting UploadActivity to
 * returnToMove. A host of another type, or a detached fragment, throws inside the try, and that
 * exception is ignored.
 */
package com.norlaria.snapnmove.detail;

import android.content.DialogInterface;

import com.norlaria.snapnmove.UploadActivity;

class RetryUploadListener implements DialogInterface.OnClickListener{
	final UploadFragment fragment;
	
	RetryUploadListener(UploadFragment fragment){
		this.fragment=fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (dialog != null){
	    	  dialog.dismiss();
	    	  try{
	    		  ((UploadActivity)fragment.getActivity()).returnToMove();
	    	  }
	    	  catch(Exception e){
	    		  
	    	  }
	      }
	}
	
}
