package com.norlaria.snapnmove.widget.picture;

import android.os.AsyncTask;

import com.norlaria.snapnmove.util.FileUtil;

/**
 * The cache is read off the UI thread in doInBackground and parsed on the UI thread in
 * onPostExecute, where the owner's list is touched.
 */
class SearchItemLoader extends AsyncTask {
    final PictureChooserView owner;


    SearchItemLoader(PictureChooserView view) {
        owner = view;
    }

    /**
     * Reads the cached list of all items
     *
     * @param params can be null
     * @return String JSON object or null
     */
    protected String fetchItemList(Void... params) {
        return FileUtil.readCache("search_item_list");
    }

    /**
     * Load default view and set the list data
     *
     * @param result can be a String JSON object
     */
    protected void onItemsLoaded(String result) {
        // A null or blank cache leaves the item list unchanged.
        if (result != null && !result.trim().equals("")) {
            owner.parseItemList(result);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchItemList((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        onItemsLoaded((String) o);
    }
}
