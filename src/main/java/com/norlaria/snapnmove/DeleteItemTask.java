/*
 * Deletes one item of an order off the UI thread through ServiceRequestClient. Back on the UI
 * thread, it refreshes the item list, logs a Delete Item analytics event and may clear
 * MoveActivity's static sLaunched flag. The item key and order id are fixed when the task is
 * built, so execute needs no parameters.
 */
package com.norlaria.snapnmove;

import android.app.Fragment;
import android.os.AsyncTask;

import com.norlaria.snapnmove.detail.MoverListFragment;
import com.norlaria.snapnmove.services.ServiceRequestClient;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteItemTask extends AsyncTask<String, Boolean, Boolean> {
	final MoveActivity activity;
	String itemKey = "";
	String orderId = "";
	
	DeleteItemTask(MoveActivity activity, String itemKey, String orderId) {
		this.activity = activity;
		this.itemKey = itemKey;
		this.orderId = orderId;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Boolean success = false;
		// A task cancelled before it runs skips the delete and reports false. Otherwise it reports
		// true as soon as deleteItem returns.
		if(!isCancelled()) {
			ServiceRequestClient.deleteItem(itemKey, orderId);
			success = true;
		}
		return success;
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		finishDelete(result);
	}
	
	protected void finishDelete(Boolean result) {
		
		// Only a MoverListFragment in the container is refreshed; any other fragment, or none, is
		// left as is.
		Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.fragment_container);
		if(fragment instanceof MoverListFragment) {
			((MoverListFragment)fragment).updateDate();
		}
		
		try {
			JSONObject properties = new JSONObject();
			properties.put("Source", "Item List Page");
			properties.put("Time", activity.getTimestamp());
			// Concatenating with an empty string turns a null orderId into the text null rather
			// than leaving the value null.
			properties.put("Order Id", orderId+"");
			activity.mixpanel.track("Delete Item", properties);
		} catch (JSONException e) {
		    throw new RuntimeException("Could not encode hour of the day in JSON");
		} catch (NullPointerException e) {
		     
		}
		
		// Example: itemKey " Sofa " matches a current title of "sofa", since the key is trimmed
		// and compared ignoring case. A blank current title also clears the flag.
		if(itemKey.trim().equalsIgnoreCase(MoveActivity.sCurrentTitle)||MoveActivity.sCurrentTitle.trim().equals("")) {
			MoveActivity.sLaunched = false;
		}
		
	}
	
}
