/*
 * Loads the converted item list for the owner's order off the UI thread, preferring cached text
 * and falling back to a service fetch. It then refills the owner's items and adapter on the UI
 * thread. A session id from the fetch is kept in the task and stored as a preference once loading
 * ends. This task also dismisses the loading dialog that SearchItemsTask leaves open for it.
 */
package com.norlaria.snapnmove.additem;

import android.os.AsyncTask;

import com.norlaria.snapnmove.services.ServiceRequestClient;
import com.norlaria.snapnmove.util.FileUtil;
import com.norlaria.snapnmove.util.PrefsUtil;

import java.util.ArrayList;

class ConvertedItemsTask extends AsyncTask<Void,Void,ArrayList> {
    final ItemListFragment owner;

    /**
     * Stays empty when the cache answers, so no preference is written in that case.
     */
    String sessionId = "";


    ConvertedItemsTask(ItemListFragment owner){
        this.owner = owner;
    }

    protected ArrayList loadItems(Void... params) {
        String result = FileUtil.readCache(owner.orderId + "_converted_items");
        // A missing cache entry and a blank one both trigger a fetch. The casts require index 0 of
        // the fetched list to be the item text and index 1 the session id.
        if (result == null) {
            ArrayList fetched = ServiceRequestClient.fetchQuotes(owner.orderId);
            result = (String) fetched.get(0);
            sessionId = (String) fetched.get(1);
        } else if (result.trim().equals("")) {
            ArrayList fetched = ServiceRequestClient.fetchQuotes(owner.orderId);
            result = (String) fetched.get(0);
            sessionId = (String) fetched.get(1);
        }
        ArrayList itemList = null;
        // A blank fetch result leaves itemList null, and onItemsLoaded then only closes the
        // dialog.
        if ((result != null) && (!result.trim().equals(""))) {
            itemList = owner.parseItemList(result);
        }
        return itemList;
    }

    protected void onItemsLoaded(ArrayList result) {
        try {
            if ((owner.loadingDialog != null) && (owner.loadingDialog.isShowing())) owner.loadingDialog.dismiss();
            if (result != null) {
                owner.items.clear();
                for (int i = 0; i < result.size(); i++) {
                    owner.items.add(result.get(i));
                }
                owner.adapter.notifyDataSetChanged();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            if ((sessionId != null) && (!sessionId.trim().equals(""))) {
                PrefsUtil.putPreference("server_order_session_id", sessionId, owner.getActivity().getApplicationContext());
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected ArrayList doInBackground(Void... params) {
        return loadItems(params);
    }

    @Override
    protected void onPostExecute(ArrayList result) {
        onItemsLoaded(result);
    }
}
