package com.norlaria.snapnmove.detail;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.norlaria.snapnmove.MoveActivity;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.util.PrefsUtil;

import java.util.ArrayList;

/**
 * Chooses one of four footer layouts and submits details on a worker thread, then inflates the
 * chosen layout on the main thread.
 */
class FooterLoadTask extends AsyncTask<Void,Void,Integer> {

    final DetailFooter footer;
    /**
     * text and boxValue are filled in onPreExecute on the main thread, so the background step
     * never reads views. They stay "" and "0" until then.
     */
    String text ="";
    String boxValue="0";

    FooterLoadTask(DetailFooter footer){
        this.footer = footer;
    }

    // returns the footer state, or 0 when there are no values (applyState then closes the activity)
    protected Integer loadState(Void... params) {

        Integer result=0;

        if(footer.values !=null) {

            if (footer.values.size() > 0) {

                // info must hold at least three entries. Index 2 selects the branch and index 1 is
                // sent with the first submit.
                ArrayList<String> info = footer.detailData.getInfo();
                String query2 = info.get(2).trim();

                // The first and last values bound the duration. A single value gives the same
                // start and end.
                String durationStart = footer.values.get(0);
                String durationEnd = footer.values.get(footer.values.size() - 1);
                String cartonsString = footer.cartons;
                String crateString = footer.crate;

                // Text "true" or "false" becomes "1" or "0". Other text is passed unchanged, and
                // null stays null.
                if (cartonsString == null) {
                    Log.d("REQUEST_PARAMETERS", "10");
                }
                else if (cartonsString.trim().equalsIgnoreCase("true")) {
                    cartonsString = "1";
                } else if (cartonsString.trim().equalsIgnoreCase("false")) {
                    cartonsString = "0";
                }

                if (crateString == null) {
                    Log.d("REQUEST_PARAMETERS", "5");
                }
                else if (crateString.trim().equalsIgnoreCase("true")) {
                    crateString = "1";
                } else if (crateString.trim().equalsIgnoreCase("false")) {
                    crateString = "0";
                }
                String bxes = boxValue;

                if (query2.equals("true")) {
                    // A successful submit returns state 2 at once. Otherwise execution falls
                    // through to state 3.
                    if (footer.detailData.submitDetails(footer.id, footer.token, durationStart, durationEnd, footer.crates, footer.locker, crateString, footer.uncrated, footer.stairs, cartonsString, bxes, footer.packingNotes, text, info.get(1).trim())) {
                        footer.hasState2 = footer.stateFlags.hasState2();
                        footer.footerState = 2;
                        return footer.footerState;
                    }
                    if (query2.equals("true")) {
                        footer.hasState3 = footer.stateFlags.hasState3();
                        Log.d("DDFDF","8");
                        footer.footerState = 3;
                        result = footer.footerState;
                    }
                } else {
                    // When submitting is allowed, the submit result goes to stateResult and the
                    // state is 4 either way. Otherwise the state is 1 and nothing is sent.
                    if (footer.detailData.canSubmit()) {
                        footer.stateResult =footer.detailData.submitDetails(footer.id, footer.token, durationStart, durationEnd, footer.crates, footer.locker, crateString, footer.uncrated, footer.stairs, cartonsString, bxes, footer.packingNotes, text, null);

                        footer.hasState4 = footer.stateFlags.hasState4();
                        footer.footerState = 4;
                        result = footer.footerState;
                    } else {

                        footer.hasState1 = footer.stateFlags.hasState1();
                        footer.footerState = 1;
                        result = footer.footerState;
                    }
                }

            } else {
                footer.hasState1 = footer.stateFlags.hasState1();
                footer.footerState = 1;
                result = footer.footerState;
            }
        }
        else{
            footer.hasState1 = footer.stateFlags.hasState1();
            footer.footerState = 1;
            // footerState is still 1, so after closeActivity runs, applyState goes on to inflate
            // the state-1 layout.
            result = 0;
        }
        return result;
    }

    protected void applyState(Integer state) {

        View loadedView=null;

        // Runs on the main thread and does nothing if the fragment is no longer attached.
        final Activity currentActivity= footer.getActivity();

        if(currentActivity!=null) {
            if (state == 0) {
                // Needs a MoveActivity. A ClassCastException is ignored, and the method does not
                // return here.
                try {
                    ((MoveActivity) currentActivity).closeActivity();
                }
                catch (Exception e){

                }
            }

            // Branches on footer.footerState, not on state, so state 0 gets the default state-1
            // layout. Every layout must contain btn_close, footer_button_text and
            // msg_for_flat_rates, or the lookups below fail.
            if(footer.footerState==2){
                loadedView=footer.inflater.inflate(R.layout.include_move_detail_footer_state_2, null);

                footer.primaryButton = loadedView.findViewById(R.id.btn_save_changes);
                footer.primaryButton.setOnClickListener(footer);
                // Tags tell the footer's shared click handler which button was pressed.
                footer.primaryButton.setTag("view_items");
            }
            else if(footer.footerState==3){
                loadedView=footer.inflater.inflate(R.layout.include_move_detail_footer_state_3, null);

                footer.primaryButton = loadedView.findViewById(R.id.footer_button_1);
                View primaryButtonLabel=loadedView.findViewById(R.id.footer_button_text_1);
                footer.viewUtil.applyStyle(primaryButtonLabel,false);
                footer.primaryButton.setOnClickListener(footer);
                footer.primaryButton.setTag("view_items");

                footer.updateButton = loadedView.findViewById(R.id.btn_save_changes);
                footer.updateButton.setOnClickListener(footer);
                footer.updateButton.setTag("btn_update");
            }
            else if(footer.footerState==4){
                loadedView=footer.inflater.inflate(R.layout.include_move_detail_footer_state_4, null);

                footer.updateButton = loadedView.findViewById(R.id.btn_save_changes);
                footer.updateButton.setOnClickListener(footer);
                footer.updateButton.setTag("btn_update");

            }
            else{
                loadedView=footer.inflater.inflate(R.layout.include_move_detail_footer_state_1, null);

                footer.primaryButton = loadedView.findViewById(R.id.btn_save_changes);
                footer.primaryButton.setOnClickListener(footer);
                footer.primaryButton.setTag("btn_footer");
            }

            if(footer.footerContainer!=null) {
                // Replaces any footer inflated by an earlier load.
                footer.footerContainer.removeAllViews();
                footer.footerContainer.addView(loadedView);
            }

            footer.messageWrapper = loadedView.findViewById(R.id.msg_wrapper);
            footer.arrowWrapper = (LinearLayout) loadedView.findViewById(R.id.arrow_wrapper);

            View closeButton = loadedView.findViewById(R.id.btn_close);

            View primaryButtonLabel=loadedView.findViewById(R.id.footer_button_text);
            footer.viewUtil.applyStyle(primaryButtonLabel,false);

            closeButton.setOnClickListener(footer);
            closeButton.setTag("btn_close");

            View messageView=loadedView.findViewById(R.id.msg_for_flat_rates);
            footer.viewUtil.applyStyle(messageView,false);

            // Action bar height in pixels from the theme, 0 if the attribute is absent. The
            // TypedArray must be recycled after use.
            TypedArray tv = currentActivity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
            final int actionBarHeight = (int) tv.getDimension(0, 0);
            tv.recycle();

            footer.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new FooterLayoutListener(this,actionBarHeight));
        }

    }

    @Override
    protected Integer doInBackground(Void... params) {
        return loadState(params);
    }

    @Override
    protected void onPostExecute(Integer state) {
        applyState(state);
    }

    @Override
    protected void onPreExecute() {

        // Without an input view, text stays "".
        if(footer.commentInput!=null)
            text = footer.commentInput.getText().toString().trim();

        // Requires an attached activity; getActivity() would be null otherwise.
        boxValue = PrefsUtil.getPreference("boxes", footer.getActivity().getApplicationContext());
    }

}
