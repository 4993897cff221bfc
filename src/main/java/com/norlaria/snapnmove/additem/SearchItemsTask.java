/*
 * Optionally shows a loading dialog, reads the cached item search list off the UI thread and
 * parses it through the owner, then stores the ids and items on the owner. When the inventory has
 * entries, it chains a ConvertedItemsTask, which later fills the list and closes the dialog.
 * Otherwise the dialog closes here. The owner's setupRecycler runs before loading starts, whether
 * or not the dialog shows.
 */
package com.norlaria.snapnmove.additem;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.util.FileUtil;

class SearchItemsTask extends AsyncTask<Void,Void,ItemSearchResult> {
    final ItemListFragment owner;

    /**
     * When false, onPreExecute still inflates the dialog layout and sets up the recycler, but
     * shows no dialog.
     */
    Boolean showDialog = true;


    SearchItemsTask(ItemListFragment owner, Boolean showDialog){
        this.owner = owner;
        this.showDialog = showDialog;
    }

    protected ItemSearchResult loadSearchResult(Void... params) {
        ItemSearchResult searchResult = null;
        String result = FileUtil.readCache("search_item_list");
        // A missing or blank cache yields null, which onSearchLoaded treats like an empty
        // inventory: no chained task, and the dialog closes.
        if ((result != null) && (!result.trim().equals(""))) {
            searchResult = owner.parseInventory(result);
        }
        return searchResult;
    }

    protected void onSearchLoaded(ItemSearchResult result) {
        // When a ConvertedItemsTask is started, the dialog stays open because that task dismisses
        // it when it finishes. A null or empty result dismisses it here instead.
        if (result != null) {
            owner.inventoryIds = result.getIds();
            owner.inventory = result.getItems();
            if (owner.inventory.size() > 0) {
                ConvertedItemsTask task = new ConvertedItemsTask(owner);
                task.execute();
                return;
            }
        }
        if ((owner.loadingDialog != null) && (owner.loadingDialog.isShowing())) owner.loadingDialog.dismiss();
    }

    @Override
    protected ItemSearchResult doInBackground(Void... params) {
        return loadSearchResult(params);
    }

    @Override
    protected void onPostExecute(ItemSearchResult result) {
        onSearchLoaded(result);
    }

    @Override
    protected void onPreExecute() {
        View alertWrapper = owner.inflater.inflate(R.layout.alert_layout, null);
        if ((alertWrapper != null) && (this.showDialog)) {
            TextView alertTitle = owner.uiHelper.styleTextView(alertWrapper.findViewById(R.id.alertTitle), true);
            alertTitle.setTextColor(owner.getResources().getColor(R.color.text_color_light));
            alertTitle.setText("Loading");
            TextView alertText = owner.uiHelper.styleTextView(alertWrapper.findViewById(R.id.message), false);
            alertText.setText("Please wait..");
            AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
            builder.setView(alertWrapper);
            // Stored on the owner so that whichever task ends the load, this one or
            // ConvertedItemsTask, can dismiss it.
            owner.loadingDialog = builder.create();
            owner.loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            owner.loadingDialog.show();
        }
        owner.setupRecycler();
    }
}
