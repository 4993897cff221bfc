/*
 * Reads the cached "mover_list" JSON on a background thread and parses it through the fragment's
 * parseMovers. On the main thread it sorts the result by quote and copies it into the fragment's
 * shared list. Before the load it may show a loading dialog; after the load it dismisses that
 * dialog unless MoveActivity.sLaunched is set. Every step reaches into the fragment's fields
 * (inflater, viewHelper, loadingDialog, refreshLayout, adapter, messageText), so those must be set
 * up by onCreate and onCreateView before a task runs.
 */
package com.norlaria.snapnmove.detail;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norlaria.snapnmove.MoveActivity;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.model.ItemDetails;
import com.norlaria.snapnmove.util.FileUtil;

import java.util.ArrayList;
import java.util.Collections;

class MoverLoadTask extends AsyncTask {

    final MoverListFragment fragment;

    MoverLoadTask(MoverListFragment listFragment) {
        super();
        fragment = listFragment;
    }

    protected ArrayList loadMovers(Void params[]) {
        String result = FileUtil.readCache("mover_list");
        // Logs the raw cache in 400-character pieces; a 1000-character result logs 0–400, 400–800
        // and 800–1000.
        for (int i = 0; i < result.length(); i += 400) {
            if (i + 400 > result.length()) {
                Log.d("xxx_sjdhas", "=" + i + "=" + result.substring(i, result.length()));
            } else {
                Log.d("xxx_sjdhas", "=" + i + "=" + result.substring(i, i + 400));
            }
        }
        return fragment.parseMovers(result);
    }

    protected void showMovers(ArrayList movers) {
        try {
            Log.d("delete_is_under_going",
                    "=" + "onPostExecute" + "=" + MoveActivity.sLaunched);
            // While MoveActivity.sLaunched is true, the dialog is left showing.
            if (fragment.loadingDialog != null) {
                if (!MoveActivity.sLaunched) {
                    fragment.loadingDialog.dismiss();
                }
            }
            // Sorts by ascending integer quote, then renumbers positions so each item's position
            // matches its sorted row. For example, quotes "300" and "150" end up at positions 1
            // and 0.
            Collections.sort(movers, new MoverQuoteComparator(fragment));
            fragment.refreshLayout.setRefreshing(false);
            if (movers != null) {
                // Clears and refills the existing list rather than replacing it, because the
                // adapter holds this same reference.
                fragment.movers.clear();
                if (movers.size() > 0) {
                    for (int i = 0; i < movers.size(); i++) {
                        ((ItemDetails) (movers.get(i))).setPosition(i);
                        fragment.movers.add(movers.get(i));
                    }

                    fragment.adapter.notifyDataSetChanged();
                    fragment.messageText.setVisibility(View.INVISIBLE);
                } else {
                    fragment.movers.clear();
                    fragment.adapter.notifyDataSetChanged();
                    fragment.messageText.setVisibility(View.VISIBLE);
                }
            } else {
                fragment.movers.clear();
                fragment.adapter.notifyDataSetChanged();
                fragment.messageText.setVisibility(View.VISIBLE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Runs on a worker thread and touches only the cache and the parser, not any views.
        return loadMovers((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showMovers((ArrayList) result);
    }

    @Override
    protected void onPreExecute() {
        View alertLayout = fragment.inflater.inflate(R.layout.alert_layout, null);
        // Shows the dialog when the list is still empty, or when MoveActivity.sLaunched is set and
        // the current dialog is not showing.
        if ((alertLayout != null && fragment.movers.size() == 0) || (MoveActivity.sLaunched &&
                alertLayout != null && !fragment.loadingDialog.isShowing())) {
            TextView alertTitle = fragment.viewHelper
                    .styleTextView(alertLayout.findViewById(R.id.alertTitle), true);
            alertTitle.setTextColor(fragment.getResources().getColor(R.color.text_color_light));
            alertTitle.setText("Loading");
            TextView alertDescription = fragment.viewHelper
                    .styleTextView(alertLayout.findViewById(R.id.message), false);
            alertDescription.setText("Please wait..");
            AlertDialog.Builder alert = new AlertDialog.Builder(fragment.getActivity());
            alert.setView(alertLayout);
            // Replaces the fragment's dialog reference, which showMovers later uses to dismiss it.
            fragment.loadingDialog = alert.create();
            fragment.loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            fragment.loadingDialog.show();
        }
    }
}
