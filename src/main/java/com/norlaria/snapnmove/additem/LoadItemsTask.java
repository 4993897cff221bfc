/*
 * Reads the cached catalogue JSON stored under "search_item_list" on a background thread and
 * parses it with CatalogueFragment.parseItems, while a "Loading" dialog is shown. Back on the UI
 * thread, the parsed list replaces the contents of both shownItems and allItems, so they hold the
 * same entries, and the adapter is told to redraw.
 */
package com.norlaria.snapnmove.additem;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.util.FileUtil;
import com.norlaria.snapnmove.util.FontManager;

import java.util.ArrayList;

/**
 * An asynchronous task which loads the item list
 * from the cache.
 */
class LoadItemsTask extends AsyncTask<Void, Void, ArrayList> {
	
	final CatalogueFragment owner;
	AlertDialog progressDialog;
	
	LoadItemsTask(CatalogueFragment fragment){
		this.owner = fragment;
	}
	
	@Override
	protected ArrayList doInBackground(Void... arg0) {
		ArrayList shownItems = null;
		String jsonString = FileUtil.readCache("search_item_list");
		
		// Blank cache text leaves the result null, and onPostExecute then keeps the current lists.
		if(!jsonString.trim().equalsIgnoreCase("")){
			shownItems = owner.parseItems(jsonString);
		}

		return shownItems;
	}

	@Override
	protected void onPostExecute(ArrayList result) {
		
		if (result != null) {
			owner.shownItems.clear();
			owner.allItems.clear();
			
			for (int i = 0; i < result.size(); i++) {
				owner.shownItems.add(result.get(i));
				owner.allItems.add(result.get(i));
			}

			owner.adapter.notifyDataSetChanged();
		}

		// The dialog is dismissed on both paths; it is null if inflation in onPreExecute returned
		// null.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPreExecute() 
	{

		View view = owner.inflater.inflate(R.layout.alert_layout, null);
		if (view != null) {
			FontManager uiHelper = owner.viewHelper;
			TextView tv = uiHelper
					.styleTextView(view.findViewById(R.id.alertTitle), true);
			tv.setTextColor(owner.getResources().getColor(
					R.color.text_color_light));
			tv.setText("Loading");
			uiHelper.styleTextView(view.findViewById(R.id.message), false)
					.setText("Please wait..");
			AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
			builder.setView(view);
			progressDialog = builder.create();
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
		}
	}
}
