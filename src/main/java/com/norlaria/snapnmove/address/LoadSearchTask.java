/*
 * Reads the cached search list in the background and passes it to the fragment's
 * loadCaptionsFromJson. That call is skipped when the cache is null or blank, and the result is
 * true in both cases.
 */
package com.norlaria.snapnmove.address;

import android.os.AsyncTask;

import com.norlaria.snapnmove.util.FileUtil;

class LoadSearchTask extends AsyncTask {

    final PreviewFragment fragment;

    protected Boolean loadSearchList(Void... params) {
            String cached = FileUtil.readCache("search_item_list");
            if(cached == null || cached.trim().equals(""))
                return true;
            fragment.loadCaptionsFromJson(cached);
            return true;
    }

    @Override
    protected  Object doInBackground(Object[] params) {
        return loadSearchList();
    }

    LoadSearchTask(PreviewFragment previewFragment) {
        super();
        fragment = previewFragment;
    }
}
