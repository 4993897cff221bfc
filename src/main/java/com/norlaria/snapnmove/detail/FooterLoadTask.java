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
 * Chooses one of four footer layouts by matching the details against earlier uploads on a worker
 * thread, then inflates the chosen layout on the main thread.
 */
class FooterLoadTask extends AsyncTask<Void,Void,Integer> {

    final DetailFooter footer;
    /**
     * commentValue and boxValue are filled in onPreExecute on the main thread, so the background
     * step never reads views. They stay "" and "0" until then.
     */
    String commentValue ="";
    String boxValue="0";

    FooterLoadTask(DetailFooter footer){
        this.footer = footer;
    }

    // returns the footer state, or 0 when there are no values (applyState then closes the activity)
    protected Integer loadState(Void... params) {

        Integer result=0;

        if(footer.selectedItems !=null) {

            if (footer.selectedItems.size() > 0) {

                // info must hold at least three entries. Index 2 selects the branch and index 1 is
                // sent with the first match.
                ArrayList<String> info = footer.uploadStore.getLastUploadStatus();
                String query2 = info.get(2).trim();

                // The first and last file names go into the match. A single file gives the same
                // first and last.
                String firstFileName = footer.selectedItems.get(0);
                String lastFileName = footer.selectedItems.get(footer.selectedItems.size() - 1);
                String toElevatorValue = footer.toElevatorStatus;
                String fromElevatorValue = footer.fromElevatorStatus;

                // Text "true" or "false" becomes "1" or "0". Other text is passed unchanged, and
                // null stays null.
                if (toElevatorValue == null) {
                    Log.d("REQUEST_PARAMETERS", "10");
                }
                else if (toElevatorValue.trim().equalsIgnoreCase("true")) {
                    toElevatorValue = "1";
                } else if (toElevatorValue.trim().equalsIgnoreCase("false")) {
                    toElevatorValue = "0";
                }

                if (fromElevatorValue == null) {
                    Log.d("REQUEST_PARAMETERS", "5");
                }
                else if (fromElevatorValue.trim().equalsIgnoreCase("true")) {
                    fromElevatorValue = "1";
                } else if (fromElevatorValue.trim().equalsIgnoreCase("false")) {
                    fromElevatorValue = "0";
                }

                if (query2.equals("true")) {
                    // A match with an earlier upload returns state 2 at once. Otherwise execution
                    // falls through to state 3.
                    if (footer.uploadStore.isAlreadyUploaded(footer.fromAddress, footer.toAddress, firstFileName, lastFileName, footer.fromAptNumber, footer.fromFloorNumber, fromElevatorValue, footer.toAptNumber, footer.toFloorNumber, toElevatorValue, boxValue, footer.dateApi, commentValue, info.get(1).trim())) {
                        footer.helperShownStep2 = footer.stepStore.isShowMoveStateTwo();
                        footer.moveStep = 2;
                        return footer.moveStep;
                    }
                    if (query2.equals("true")) {
                        footer.helperShownStep3 = footer.stepStore.isShowMoveStateThree();
                        Log.d("DDFDF","8");
                        footer.moveStep = 3;
                        result = footer.moveStep;
                    }
                } else {
                    // When uploads exist, the match result goes to duplicateUpdate and the state is
                    // 4 either way. Otherwise the state is 1 and nothing is matched.
                    if (footer.uploadStore.hasUploads()) {
                        footer.duplicateUpdate =footer.uploadStore.isAlreadyUploaded(footer.fromAddress, footer.toAddress, firstFileName, lastFileName, footer.fromAptNumber, footer.fromFloorNumber, fromElevatorValue, footer.toAptNumber, footer.toFloorNumber, toElevatorValue, boxValue, footer.dateApi, commentValue, null);

                        footer.helperShownStep4 = footer.stepStore.isShowMoveStateFour();
                        footer.moveStep = 4;
                        result = footer.moveStep;
                    } else {

                        footer.helperShownStep1 = footer.stepStore.isShowMove();
                        footer.moveStep = 1;
                        result = footer.moveStep;
                    }
                }

            } else {
                footer.helperShownStep1 = footer.stepStore.isShowMove();
                footer.moveStep = 1;
                result = footer.moveStep;
            }
        }
        else{
            footer.helperShownStep1 = footer.stepStore.isShowMove();
            footer.moveStep = 1;
            // moveStep is still 1, so after closeActivity runs, applyState goes on to inflate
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

            // Branches on footer.moveStep, not on state, so state 0 gets the default state-1
            // layout. Every layout must contain btn_close, footer_button_text and
            // msg_for_flat_rates, or the lookups below fail.
            if(footer.moveStep==2){
                loadedView=footer.inflater.inflate(R.layout.include_move_detail_footer_state_2, null);

                footer.footerView = loadedView.findViewById(R.id.btn_save_changes);
                footer.footerView.setOnClickListener(footer);
                // Tags tell the footer's shared click handler which button was pressed.
                footer.footerView.setTag("view_items");
            }
            else if(footer.moveStep==3){
                loadedView=footer.inflater.inflate(R.layout.include_move_detail_footer_state_3, null);

                footer.footerView = loadedView.findViewById(R.id.footer_button_1);
                View primaryButtonLabel=loadedView.findViewById(R.id.footer_button_text_1);
                footer.viewBinder.applyStyle(primaryButtonLabel,false);
                footer.footerView.setOnClickListener(footer);
                footer.footerView.setTag("view_items");

                footer.headerView = loadedView.findViewById(R.id.btn_save_changes);
                footer.headerView.setOnClickListener(footer);
                footer.headerView.setTag("btn_update");
            }
            else if(footer.moveStep==4){
                loadedView=footer.inflater.inflate(R.layout.include_move_detail_footer_state_4, null);

                footer.headerView = loadedView.findViewById(R.id.btn_save_changes);
                footer.headerView.setOnClickListener(footer);
                footer.headerView.setTag("btn_update");

            }
            else{
                loadedView=footer.inflater.inflate(R.layout.include_move_detail_footer_state_1, null);

                footer.footerView = loadedView.findViewById(R.id.btn_save_changes);
                footer.footerView.setOnClickListener(footer);
                footer.footerView.setTag("btn_footer");
            }

            if(footer.inclusionLayout!=null) {
                // Replaces any footer inflated by an earlier load.
                footer.inclusionLayout.removeAllViews();
                footer.inclusionLayout.addView(loadedView);
            }

            footer.helperView = loadedView.findViewById(R.id.msg_wrapper);
            footer.helperLayout = (LinearLayout) loadedView.findViewById(R.id.arrow_wrapper);

            View closeButton = loadedView.findViewById(R.id.btn_close);

            View primaryButtonLabel=loadedView.findViewById(R.id.footer_button_text);
            footer.viewBinder.applyStyle(primaryButtonLabel,false);

            closeButton.setOnClickListener(footer);
            closeButton.setTag("btn_close");

            View messageView=loadedView.findViewById(R.id.msg_for_flat_rates);
            footer.viewBinder.applyStyle(messageView,false);

            // Action bar height in pixels from the theme, 0 if the attribute is absent. The
            // TypedArray must be recycled after use.
            TypedArray tv = currentActivity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
            final int actionBarHeight = (int) tv.getDimension(0, 0);
            tv.recycle();

            // Replaces the listener added by an earlier load.
            footer.superWrapper.getViewTreeObserver().removeGlobalOnLayoutListener(footer.layoutListener);
            footer.layoutListener = new FooterLayoutListener(this,actionBarHeight);
            footer.superWrapper.getViewTreeObserver().addOnGlobalLayoutListener(footer.layoutListener);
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

        // Without an input view, commentValue stays "".
        if(footer.commentText!=null)
            commentValue = footer.commentText.getText().toString().trim();

        // Requires an attached activity; getActivity() would be null otherwise.
        boxValue = PrefsUtil.getPreference("boxes", footer.getActivity().getApplicationContext());
    }

}
