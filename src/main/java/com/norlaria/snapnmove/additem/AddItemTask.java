/*
 * Sends one new item for the owner's order to the server on a background thread while a modal
 * "Adding" dialog covers the screen. The constructor reads quantity, photo path, item key, option
 * answers, comment and the elevator and disassembly values from the NewItemFragment once, when the
 * task is made. onPreExecute shows the dialog, doInBackground runs addItems, and onPostExecute
 * hands the result to onAddFinished. That dismisses the dialog, opens the item list on success or
 * shows a toast on failure, and then records an "Add item" analytics event in both cases.
 */
package com.norlaria.snapnmove.additem;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.norlaria.snapnmove.MoveActivity;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.services.ServiceRequestClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AddItemTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Stays null when onPreExecute could not inflate its layout, which is why onAddFinished checks
     * it before dismissing.
     */
    AlertDialog progressDialog;
    String comment;
    String itemId;
    int quantity = 1;
    JSONArray options;
    String fitsAllElevators;
    String disassembly;
    final NewItemFragment owner;
    String imagePath;

    AddItemTask(NewItemFragment owner){
        this.owner = owner;
        quantity = owner.getQuantity();
        // Casting requires the owner to be attached to a MoveActivity; the photo path is its
        // current URL with surrounding whitespace removed.
        imagePath = ((MoveActivity) owner.getActivity()).getCurrentUrl().trim();
        itemId = owner.itemKey;
        options = owner.answers;
        comment = owner.comment;
        fitsAllElevators = owner.fitsAllElevatorsValue;
        disassembly = owner.disassemblyValue;

    }


    /**
     * Returns true only when the task was not cancelled and the server accepted the new item.
     */
    protected Boolean addItems(Void... params){
        boolean addSuccess = false;
        if(!isCancelled()) {
            // Unlike the other arguments, orderId is read from the owner at run time rather than
            // captured in the constructor.
            addSuccess = ServiceRequestClient.createItem(owner.orderId, quantity, imagePath, itemId, options, comment, fitsAllElevators, disassembly);
        }
        return addSuccess;
    }


    /**
     * Runs on the UI thread through onPostExecute; result comes from addItems and is therefore
     * never null.
     */
    protected void onAddFinished(Boolean result){
        if(progressDialog != null)
            progressDialog.dismiss();
        //check result!!
        if(result){
            // Exceptions are swallowed so a fragment that was detached meanwhile, where
            // getActivity returns null, does not crash the app.
            try {
                ((MoveActivity) owner.getActivity()).setHasChanges(true);
                ((MoveActivity) owner.getActivity()).showViewItemsFragment(true);
            } catch (Exception e){}
        } else {
            // The form stays open with what was entered, so the user can save again.
            try {
                Toast.makeText(owner.getActivity().getApplicationContext(), R.string.er_notification, Toast.LENGTH_SHORT).show();
            } catch (Exception e){}
        }
        // The event is tracked after either outcome; a NullPointerException anywhere in this
        // block, such as a missing analytics object, only skips tracking.
        try{
            JSONObject properties = new JSONObject();
            properties.put("Source", "Add Item Page");
            properties.put("Time", owner.currentTimeStamp());
            // Appending an empty string turns each value into its string form, so a null reference
            // is sent as the text null.
            properties.put("Id", owner.itemKey+"");
            properties.put("Order Id", owner.orderId+"");
            owner.analytics.track("Add item", properties);
        } catch (JSONException e) {
            throw new RuntimeException("Could not encode hour of the day in JSON");
        } catch (NullPointerException n){

        }
    }


    @Override
    protected Boolean doInBackground(Void... params) {
        return addItems(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onAddFinished(result);
    }

    @Override
    protected void onPreExecute() {
        AlertDialog.Builder progressDialogBuilder;
        // Runs on the UI thread before doInBackground; the dialog uses the custom alert_layout in
        // place of a stock progress dialog.
        View view = owner.inflater.inflate(R.layout.alert_layout, null);


        if(view != null){
            TextView titleView = owner.fontManager.styleTextView(view.findViewById(R.id.alertTitle), true);
            titleView.setTextColor(owner.getResources().getColor(R.color.text_color_light));
            titleView.setText("Adding");
            TextView textView = owner.fontManager.styleTextView(view.findViewById(R.id.message), false);
            textView.setText("Please wait..");
            progressDialogBuilder = new AlertDialog.Builder(owner.getActivity());
            progressDialogBuilder.setView(view);
            progressDialog = progressDialogBuilder.create();
            // The window feature has to be requested before show adds content, otherwise the
            // platform rejects it.
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.show();

        }
    }


}
