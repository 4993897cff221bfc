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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An asynchronous task which is responsible for updating 
 * an existing item in the service.
 */
class UpdateItemTask extends AsyncTask<Void, Void, Boolean>
{
	final ItemDetailsFragment fragment;
	AlertDialog progressDialog;
	
	UpdateItemTask(ItemDetailsFragment fragment){
		this.fragment = fragment;
		// Values are read on the UI thread when the task is built, so doInBackground sends the
		// fragment's state from that moment; answers is the same JSONArray object, not a copy.
		this.quantity = fragment.getQuantity();
		this.imagePath = ((MoveActivity) fragment.getActivity()).getCurrentUrl().trim();
		itemId = fragment.itemId;
		orderItemKey = fragment.orderItemKey;
		optionValues = fragment.answers;
		comment = fragment.comment;
		fitsAllElevators = fragment.fitsAllElevators;
		disassembly = fragment.disassembly;
	}
	
	/**
	 * The default of 1 is always replaced, since field initializers run before the constructor
	 * body.
	 */
	int quantity = 1;
	String imagePath;
	String itemId;
	String orderItemKey;
	JSONArray optionValues;
	String comment;
	String fitsAllElevators;
	String disassembly;

	@Override
	protected Boolean doInBackground(Void... arg0) 
	{
		/*
		 * Check if the task is cancelled
		 */
		if (!isCancelled()) {
			// true only when the server accepted the update.
			return ServiceRequestClient.updateItem(fragment.orderId, quantity,imagePath, orderItemKey, itemId, optionValues, comment, fitsAllElevators, disassembly);
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) 
	{
		/*
		 * Dismiss the progress dialog
		 */
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		/*
		 * If the server took the update,
		 * open up the order item list fragment
		 */
		if (result) {
			// Navigation happens only for an accepted update; any failure, such as a detached
			// fragment, is ignored.
			try {
				((MoveActivity) fragment.getActivity()).setHasChanges(true);
				((MoveActivity) fragment.getActivity()).showViewItemsFragment(true);
			} catch (Exception e) {

			}
		} else {
			// The form stays open with what was entered, so the user can save again.
			try {
				Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.er_notification, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
		}
		
		// Tracked whether or not the update ran; a NullPointerException is ignored, while a
		// JSONException is rethrown unchecked.
		try{
			JSONObject properties = new JSONObject();
			properties.put("Source", "Edit Item Page");
			properties.put("Order Id", "" + fragment.orderId);
			properties.put("Id", "" + fragment.itemId);
			properties.put("Time", fragment.timestamp());
			fragment.analytics.track("Edit Item", properties);
		}
		catch(JSONException e){
			throw new RuntimeException("Could not encode hour of the day in JSON"); 
		}
		catch(NullPointerException e){
			
		}
		
		// imagePath was already trimmed in the constructor. Both it and the photo URL must be
		// non-empty; this cleanup runs after navigation and tracking, unlike in DeleteItemTask.
		if (!imagePath.trim().equals("")) {
			if (!fragment.photoUrl.trim().equals("")) {
				File downloadedFile = fragment.imageLoader.getDiskCache().get(
						fragment.photoUrl);
				if (downloadedFile.exists()) {
					downloadedFile.delete();
				}
				
				MemoryCacheUtils.removeFromCache(fragment.photoUrl, fragment.imageLoader.getMemoryCache());
			} 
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
			tv.setText("Updating");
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
