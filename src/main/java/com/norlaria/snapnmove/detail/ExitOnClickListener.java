/*
 * Dialog button handler that dismisses the dialog and triggers the host activity's back press,
 * taking the same steps as BackOnClickListener.
 */
package com.norlaria.snapnmove.detail;

import android.content.DialogInterface;

class ExitOnClickListener implements DialogInterface.OnClickListener {
	 final UploadFragment fragment;
	 
	 ExitOnClickListener(UploadFragment fragment){
		 this.fragment=fragment;
	 }
	
	 @Override
	 public void onClick(DialogInterface dialog, int which){
	      if (dialog != null){
	    	  dialog.dismiss();
	    	  try{
	    		  // Any failure here, such as a fragment with no activity, is printed and then
	    		  // ignored.
	    		  fragment.getActivity().onBackPressed();
	    	  }
	    	  catch(Exception e){
	    		  e.printStackTrace();
	    	  }
	      }
	  }
	    
}
