package com.norlaria.snapnmove.additem;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.norlaria.snapnmove.MoveActivity;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.services.ServiceRequestClient;
import com.norlaria.snapnmove.util.FontManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An asynchronous task for deleting an existing item
 * from the app's server and removing its cached image.
 */
class DeleteItemTask extends AsyncTask<String, Integer, Boolean>{
	
	final ItemDetailsFragment fragment;
	AlertDialog progressDialog;
	
	DeleteItemTask(ItemDetailsFragment fragment){
		this.fragment = fragment;
	}

	@Override
	protected Boolean doInBackground(String... arg0) {

		/*
		 * Check if the task is cancelled
		 */
		if (!isCancelled()) 
		{
			// true only when the server accepted the delete.
			return ServiceRequestClient.deleteItem(fragment.orderItemKey,fragment.orderId);
		}
		
		return false;
	}

	/*
	 * Called when the item is deleted
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		
		// The cached image is removed only when the activity has a non-empty current URL and the
		// item has a non-empty photo URL; neither may be null.
		if(!((MoveActivity) fragment.getActivity()).getCurrentUrl().trim().equals("")){
			if (!fragment.photoUrl.trim().equals("")) {
				File downloadedFile = fragment.imageLoader.getDiskCache().get(
						fragment.photoUrl);
				// The file is deleted only if it exists, and the result of delete is not checked.
				if (downloadedFile.exists()) {
					downloadedFile.delete();
				}
				
				MemoryCacheUtils.removeFromCache(fragment.photoUrl, fragment.imageLoader.getMemoryCache());
			} 
		}

		// Stays null when the layout did not inflate in onPreExecute.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		/*
		 * If the server took the delete,
		 * open the order item list fragment
		 */
		if (result) {
			// Navigation happens only for an accepted delete; any failure, such as a detached
			// fragment, is ignored.
			try {
				((MoveActivity) fragment.getActivity()).setHasChanges(true);
				((MoveActivity) fragment.getActivity()).showViewItemsFragment(true);
			} catch (Exception e) {

			}
		} else {
			try {
				Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.er_notification, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
		}
		
		// Tracked whether or not the delete ran; a NullPointerException, for example with no
		// analytics instance, is ignored, while a JSONException is rethrown unchecked.
		try {
			JSONObject properties = new JSONObject();
			properties.put("Source", "Item List Page");
			properties.put("Time", fragment.timestamp());
			properties.put("Order Id", "" + fragment.orderId);
			fragment.analytics.track("Delete Item", properties);
		} catch (JSONException e) {
			throw new RuntimeException("Could not encode hour of the day in JSON"); 
		} catch (NullPointerException e) {
			
		}
	}
	
	@Override
	protected void onPreExecute() 
	{
		// When the layout does not inflate, no dialog is shown and progressDialog stays null.
		View view = fragment.inflater.inflate(R.layout.alert_layout, null);
		if (view != null) {
			FontManager uiHelper = fragment.viewFactory;
			TextView tv = uiHelper
					.styleTextView(view.findViewById(R.id.alertTitle), true);
			tv.setTextColor(fragment.getResources().getColor(
					R.color.text_color_light));
			tv.setText("Deleting");
			uiHelper.styleTextView(view.findViewById(R.id.message), false)
					.setText("Please wait..");
			AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
			builder.setView(view);
			progressDialog = builder.create();
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
		}
	}
}
