/*
 * Starts a DeleteItemTask for the held ItemDetailsFragment on AsyncTask's thread pool when any
 * dialog button is clicked; the which argument is not checked.
 */
package com.norlaria.snapnmove.additem;

import android.content.DialogInterface;
import android.os.AsyncTask;

class DeleteConfirmListener implements DialogInterface.OnClickListener{
	
	final ItemDetailsFragment fragment;
	
	DeleteConfirmListener(ItemDetailsFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		/*
		 * Execute the task to delete the item
		 */
		try {
			new DeleteItemTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {

		}
	}
}
