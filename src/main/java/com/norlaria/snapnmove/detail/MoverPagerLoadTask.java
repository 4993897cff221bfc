/*
 * Loads the cached mover list off the UI thread and builds the swipe pager from it. onPreExecute
 * shows a loading dialog and stores it on the fragment. doInBackground reads the "mover_list"
 * cache and hands it to TinderFragment.parseMovers. onPostExecute dismisses the dialog, sorts the
 * movers by numeric quote, copies them into the fragment's shared items list, and then wires up
 * the pager, page listener and indicators. The task reads and writes the fragment's
 * package-private fields directly, so it relies on onCreateView having set pager and inflater
 * first.
 */
package com.norlaria.snapnmove.detail;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.adapter.MoverPagerAdapter;
import com.norlaria.snapnmove.model.ItemDetails;
import com.norlaria.snapnmove.util.FileUtil;
import com.norlaria.snapnmove.util.PageTransformer;

import java.util.ArrayList;
import java.util.Collections;

class MoverPagerLoadTask extends AsyncTask<Void, Void, ArrayList>{
	final TinderFragment fragment;
	
	MoverPagerLoadTask(TinderFragment fragment){
		this.fragment=fragment;
	}
	
 	protected ArrayList loadMovers(Void... voids){
	    // Runs on a worker thread; a blank cache value makes parseMovers return an empty list.
	    String response=FileUtil.readCache("mover_list");
       	return fragment.parseMovers(response);
	}
	
	protected void showMovers(ArrayList response) {
        try{
        	// Dismiss progress dialog
		   if(fragment.progressDialog!=null){
			   // The dialog is closed before the sort and the empty check, so it goes away even
			   // when there are no movers.
			   fragment.progressDialog.dismiss();
		   }
    	   // sort movers
    	   Collections.sort(response, new MoverOrderComparator(fragment));
    	   
    	   // setting up the ui
		   if(response.size()>0){
			   // add items
			   fragment.items.clear();
		       // Positions are rewritten to the sorted index so they match pager pages; e.g.
		       // quotes 300, 120, 450 in server order end up with 300 at position 1.
		       for(int i=0;i<response.size();i++){
		    	   // add item
		    	   ((ItemDetails)response.get(i)).setPosition(i);
		    	   fragment.items.add(response.get(i));
		       }
		       
		       // Configuring pager
        	   MoverPagerAdapter adapter=new MoverPagerAdapter(fragment.getActivity(),fragment.items);
        	   // This is reached only with at least one mover; an empty result leaves the pager
        	   // without an adapter and creates no indicators.
        	   fragment.pager.setAdapter(adapter);
        	   fragment.pager.setPageTransformer(true, new PageTransformer());
        	  
        	   // turn to current page
        	   fragment.pager.setCurrentItem(fragment.currentPage);
        	   
        	   // Setting pager listener
        	   fragment.pager.setOnPageChangeListener(new PageChangeListener(MoverPagerLoadTask.this));
        	   
        	   // create page indicators
        	   fragment.createIndicators();
		   } 
        }
        catch(NullPointerException e){
   		   // A null field, such as a missing pager or activity, abandons the setup here; other
   		   // exceptions, including a non-numeric quote during the sort, are not caught.
   		   e.printStackTrace();
   	    }
		
		
    }// Done
	
	@Override
	protected ArrayList doInBackground(Void... voids) {
		return loadMovers(voids);
	}
	@Override
	protected  void onPostExecute(ArrayList response) {
		 showMovers(response);
	}
	
	@Override
	protected void onPreExecute(){
		// Runs on the calling UI thread before loading; the dialog is kept in
		// fragment.progressDialog so that showMovers can dismiss it.
		View dialogView = fragment.inflater.inflate(R.layout.alert_layout,null);
		if(dialogView!=null){
		        TextView title=fragment.viewStyler.styleTextView(dialogView.findViewById(R.id.alertTitle), true);
		        title.setTextColor(fragment.getResources().getColor(R.color.text_color_light));
		        title.setText("Loading");
		        TextView message=fragment.viewStyler.styleTextView(dialogView.findViewById(R.id.message), false);
		        message.setText("Please wait..");
		        AlertDialog.Builder builder=new AlertDialog.Builder(fragment.getActivity());
		        builder.setView(dialogView);
		        fragment.progressDialog=builder.create();
		        // The window feature has to be requested before show(), which is why this call
		        // sits between create() and show().
		        fragment.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        fragment.progressDialog.show();
		}
	}

}
