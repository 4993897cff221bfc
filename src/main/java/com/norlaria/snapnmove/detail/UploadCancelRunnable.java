/*
 * Runs on the UI thread to abort an upload: it cancels the owner's upload task, stops the loader
 * icon's rotation and shows the server-error upload message.
 */
package com.norlaria.snapnmove.detail;

import com.norlaria.snapnmove.R;

class UploadCancelRunnable implements Runnable{
	final UploadProgressStream ustream;
	
	UploadCancelRunnable(UploadProgressStream ustream){
		this.ustream=ustream;
	}
	
	@Override
	public void run() {
		ustream.owner.uploadTask.cancel(true);
		ustream.owner.fragment.loaderIcon.clearAnimation();
		ustream.owner.fragment.loadingText.setText(ustream.owner.fragment.getResources().getString(R.string.er_unable_to_upload_server_error));
	    
	  }

}
