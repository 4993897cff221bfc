package com.norlaria.snapnmove.detail;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.UploadActivity;
import com.norlaria.snapnmove.services.ServiceRequestClient;
import com.norlaria.snapnmove.util.PrefsUtil;

import java.util.ArrayList;

/**
 * Fetches the quotes of the last order (fetchQuotes caches them as "mover_list") and opens the
 * mover list. When nothing came back the screen says so and the button shows again.
 */
class QuoteRequestTask extends AsyncTask<Void, Void, String> {
    final UploadFragment fragment;

    QuoteRequestTask(UploadFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns the session id, which fetchQuotes leaves "" unless the reply held items, quotes and sid.
     */
    @Override
    protected String doInBackground(Void... params) {
        ArrayList result = ServiceRequestClient.fetchQuotes(fragment.uploadStore.getLastOrderId());
        return (String) result.get(1);
    }

    @Override
    protected void onPostExecute(String sessionId) {
        try {
            // The finished screen comes back as it was before the click, for a retry or for back.
            fragment.loaderIcon.clearAnimation();
            fragment.loaderIcon.setImageResource(R.drawable.ic_tick);
            fragment.loaderIcon.setBackgroundResource(R.drawable.selecter_btn_right);
            View root = fragment.getView();
            root.findViewById(R.id.btn_save_changes).setVisibility(View.VISIBLE);
            root.findViewById(R.id.loading_text_2).setVisibility(View.VISIBLE);
            fragment.percentageText.setVisibility(View.VISIBLE);
            if (!sessionId.trim().equals("")) {
                PrefsUtil.putPreference("server_order_session_id", sessionId, fragment.appContext);
                ((UploadActivity) fragment.getActivity()).showMoverList();
            } else {
                ((TextView) root.findViewById(R.id.loading_text_1)).setText(R.string.er_unable_to_fetch_quotes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
