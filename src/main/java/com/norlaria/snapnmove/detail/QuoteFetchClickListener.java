/*
 * Starts a quote fetch from the upload screen and logs the tap. The fragment's views are switched
 * into a loading state before the task launches, and the analytics event is sent only after the
 * request is already running.
 */
package com.norlaria.snapnmove.detail;

import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.norlaria.snapnmove.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles a quote request. It hides the submit button, hint and percentage views, shows the
 * rotating loader with a message, then starts QuoteRequestTask.
 */
class QuoteFetchClickListener implements View.OnClickListener {
	final UploadFragment fragment;
	final TextView messageText;
	final View submitButton;
	final View hintView;
	
	QuoteFetchClickListener(UploadFragment fragment,View submitButton,View hintView,TextView messageText){
		this.fragment=fragment;
		this.submitButton=submitButton;
		this.hintView=hintView;
		this.messageText=messageText;
	}
	
    @Override
    public void onClick(View v) {
  	 // INVISIBLE, not GONE, keeps the hidden views' space, so the layout does not shift while
  	 // loading.
  	 submitButton.setVisibility(View.INVISIBLE);
	 hintView.setVisibility(View.INVISIBLE);
	 fragment.percentageText.setVisibility(View.INVISIBLE);

	 //Prepare loader icons 
	 fragment.loaderIcon.setImageResource(R.drawable.ic_loader);
	 fragment.loaderIcon.setBackgroundResource(android.R.color.transparent);
	 // The rotation keeps running until something clears it, as UploadCancelRunnable does when an
	 // upload is aborted.
	 fragment.loaderIcon.startAnimation(AnimationUtils.loadAnimation(fragment.appContext, R.anim.rotation));
	 messageText.setText(fragment.getResources().getString(R.string.msg_fetching_quote));
	  
	// start quote request	 
	QuoteRequestTask task=new QuoteRequestTask(fragment);
    // The thread-pool executor lets this task run in parallel instead of waiting behind other
    // AsyncTasks on the default serial executor.
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	 
    // A null tracker or fragment field only skips the event, because the NullPointerException is
    // swallowed after the request has started.
    try{
    	JSONObject properties = new JSONObject();
	    try {
	        properties.put("Source", "Notification");
	        properties.put("Time", fragment.getTimestamp());
	    } catch (JSONException e) {
	        // This unchecked exception is not caught by the surrounding NullPointerException
	        // handler.
	        throw new RuntimeException("Could not encode hour of the day in JSON");
	    }
	    fragment.mixpanel.track("Btn View Items", properties);
    }
    catch (NullPointerException e) {}
	    
     }
}
