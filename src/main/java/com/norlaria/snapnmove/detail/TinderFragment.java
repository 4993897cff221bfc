/*
 * Shows movers as swipeable cards with a row of dot indicators, and opens a booking page for the
 * mover on screen. onCreate works out the host activity, which decides the analytics tracker and
 * the later booking call. onCreateView clears state and starts MoverPagerLoadTask, which calls
 * parseMovers on a worker thread and then fills items, the pager and the indicators on the UI
 * thread. onResume reads the starting page from the host, and PageChangeListener drives
 * selectIndicator as pages change. items, pager, inflater, progressDialog and currentPage are
 * package-private and are read and written directly by the load task and listeners.
 */
package com.norlaria.snapnmove.detail;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.norlaria.snapnmove.MoveActivity;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.UploadActivity;
import com.norlaria.snapnmove.database.CaptureStore;
import com.norlaria.snapnmove.model.ItemDetails;
import com.norlaria.snapnmove.common.ServerConfig;
import com.norlaria.snapnmove.util.FontManager;
import com.norlaria.snapnmove.util.PrefsUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TinderFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Taken from whichever host activity created the fragment; every tracking block catches
	 * NullPointerException, so a null tracker only skips the event.
	 */
	private MixpanelAPI analytics;
    /**
     * Used by MoverPagerLoadTask to style the loading dialog, as well as here for the footer
     * button.
     */
    FontManager viewStyler;
	ViewPager pager;
    /**
     * Saved in onCreateView for MoverPagerLoadTask.onPreExecute, which inflates the loading dialog
     * with it.
     */
    LayoutInflater inflater;
    /**
     * Created and shown by MoverPagerLoadTask.onPreExecute and dismissed at the start of its
     * post-execute step.
     */
    AlertDialog progressDialog;
    /**
     * Holds ItemDetails. It is cleared in onCreateView and refilled by MoverPagerLoadTask, whose pager
     * adapter is given this same list instance.
     */
    ArrayList items=new ArrayList();
	/**
	 * Index of the page to open and highlight after loading; onResume copies it from the host, and
	 * createIndicators fills that page's dot.
	 */
	int currentPage=0;
    /**
     * Becomes "upload_activity" in onCreate under an UploadActivity host; otherwise it keeps this
     * value, and onClick and onResume then cast the host to MoveActivity.
     */
    private String source="move_activity";
    private Context context;
    /**
     * Container that receives one dot view per mover from createIndicators.
     */
    private ViewGroup ringWrapper;
    
    private CaptureStore captureStore;
    // Set here as well as in onResume: MoverPagerLoadTask reads it off the UI thread, maybe before onResume.
    private Calendar calendar=Calendar.getInstance();
    
    /**
     * Dot ImageViews in page order; index i belongs to pager page i, which is how selectIndicator
     * finds the dot to fill.
     */
    private ArrayList indicators=new ArrayList();

    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private MoverPagerLoadTask loadTask;
  
    /**
     * Turns the cached JSON array of movers into ItemDetails objects in server order. The catch
     * wraps the whole loop, so a JSONException from a required key stops parsing and returns only
     * the movers built before it. A rating that is not a number throws NumberFormatException,
     * which this method does not catch.
     */
    ArrayList parseMovers(String response){
    	// A local list, separate from the field of the same name; MoverPagerLoadTask copies the
    	// result into the field.
    	ArrayList items=new ArrayList();
		
		// Parsing server response
	    try{
	    	boolean invalid=false;
	    	// Whitespace-only input also counts as blank and leaves the list empty.
	    	invalid=(response.trim().equals(""))?true:false;
		    if(!invalid){
		    	JSONArray offerArray = new JSONArray(response);
		    
			    //Build date and timestamp
	    		Date dd=new Date();
	    		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
	    		try{
	    			dd=sdf.parse("");
	    			calendar.setTime(dd);
	    		}catch(Exception e){
	    			e.printStackTrace();
	    		}
	    		
	    		CharSequence sDay = DateFormat.format("d", dd); // day  
	    		String day=""+sDay;
	    		
	    		SimpleDateFormat format = new SimpleDateFormat("MMMMMMMMM");
	            // Four or more M letters give the full month name, e.g. "March" rather than "Mar".
	            String monthName= format.format(dd.getTime());
	            
	    		String day_date="";
	    		// The suffix carries <sup> markup, so day "22" becomes "22<sup>nd</sup>". Days
	    		// ending in 1, 2 or 3 have their own branches, but 11 to 13 get "th" like the rest.
	    		if(day.trim().matches("1|21|31")){
	    			day_date=day+"<sup>st</sup>"; // st
	    		}else if(day.trim().matches("2|22")){
	    			day_date=day+"<sup>nd</sup>"; // nd
	    		}else if(day.trim().matches("3|23")){
	    			day_date=day+"<sup>rd</sup>"; // rd
	    		}else{
	    			day_date=day+"<sup>th</sup>"; // th
	    		}
	    		
	    	    SimpleDateFormat df = new SimpleDateFormat("yyyy");
	    	    String yearStamp = df.format(calendar.getTime());  

		      // looping through all movers
		      for(int n=0;n<offerArray.length();n++){
		          JSONObject c=offerArray.getJSONObject(n); 
			      // Objects "r" and "f" are required; if either is absent, the JSONException ends
			      // parsing for this mover and every later one.
			      JSONObject ratingsObj=c.getJSONObject("r");
			      JSONObject quoteObj=c.getJSONObject("f");
			      
			      // "c" is optional; when it is missing the comments stay empty.
			      String category="";
			      try{
			    	  category=c.getString("c");
			      }catch(Exception e){}
			      
			      ItemDetails item=new ItemDetails();
			      item.setComments(category);
			      item.setId(c.getString("i"));
			      item.setName(c.getString("n"));
			      item.setLogoUrl(c.getString("m"));
			      // Flags are strings compared ignoring case and surrounding spaces, so " True "
			      // sets true, while anything else, including "1", sets false.
			      if(c.getString("t").trim().equalsIgnoreCase("true")){
			    	  item.setTrusted(true);
			      }
			      else{
			    	  item.setTrusted(false);
			      }
			      if(c.getString("v").trim().equalsIgnoreCase("true")){
			    	  item.setVerified(true);
			      }
			      else{
			    	  item.setVerified(false);
			      }
			      if(c.getString("s").trim().equalsIgnoreCase("true")){
			    	  item.setCommunity(true);
			      }
			      else{
			    	  item.setCommunity(false);
			      }
			      // Every mover gets the same text, built once before the loop from the month
			      // name, the suffixed day and the year.
			      item.setAuthor(monthName+" "+day_date+" "+yearStamp);
			      // Float.parseFloat turns "4.5" into 4.5f; a non-numeric rating throws
			      // NumberFormatException and aborts the whole parse.
			      item.setOverallRating(Float.parseFloat(ratingsObj.getString("o")));
			      item.setServiceRating(Float.parseFloat(ratingsObj.getString("s")));
			      item.setOnTimeRating(Float.parseFloat(ratingsObj.getString("t")));
			      item.setHandlingRating(Float.parseFloat(ratingsObj.getString("h")));
			      
			      // The "y" block is optional. If it or any key inside it is missing, six fields
			      // are reset to empty, but the Yelp URL and reviewer image keep any value set before
			      // the failure.
			      try{
			    	  JSONObject reviewObj=c.getJSONObject("y");
				      item.setYelpReviewCount(reviewObj.getString("nr"));
			    	  // The three image values are stored with "http:" placed in front of what the
			    	  // server sent.
			    	  item.setRatingImageUrl("http:"+reviewObj.getString("ril"));
			    	  item.setYelpUrl(reviewObj.getString("u"));
			          
			    	  JSONObject reviewDetails=reviewObj.getJSONObject("rv");
		    		  item.setReviewTime(reviewDetails.getString("t"));
		    		  item.setReviewText(reviewDetails.getString("e"));
			    	  item.setReviewRatingImageUrl("http:"+reviewDetails.getString("rim"));
			    	  item.setReviewerName(reviewDetails.getString("un"));
			    	  item.setReviewerImageUrl("http:"+reviewDetails.getString("ui"));
			      }catch(JSONException e){
			    	  item.setYelpReviewCount("");
			    	  item.setRatingImageUrl("");
			    	  item.setReviewTime("");
			    	  item.setReviewText("");
			    	  item.setReviewRatingImageUrl("");
			    	  item.setReviewerName("");
			      }
				      
			      // Read after the optional block, so a missing "nr" in the ratings object still
			      // aborts parsing.
			      item.setReviewCount(ratingsObj.getString("nr"));
			      item.setFormattedQuote(quoteObj.getString("qf"));
			      // MoverOrderComparator sorts on "q" by parsing it as an integer; "qf" is stored
			      // exactly as received.
			      item.setQuote(quoteObj.getString("q"));
			      item.setLocale("");
			      item.setEnabled(false);
			      // Holds the index in server order until MoverPagerLoadTask rewrites it with the
			      // sorted position.
			      item.setPosition(n);
			      items.add(item);
		      }
		    }
	      }catch(JSONException e){
	    	  
	      }
	    
	    // Returning result
	    return items;
	}
    
    /**
     * Appends one dot per item to ringWrapper and to indicators without removing earlier ones, so
     * it relies on onCreateView having cleared indicators and inflated a fresh ringWrapper.
     */
    final void createIndicators(){
    	if(items.size()>0){
        	for(int i=0;i<items.size();i++){
        		ImageView img=new ImageView(context);
        		img.setBackgroundResource(R.drawable.indicator_tinder_blank);
        		// With currentPage 3 and five items, dot 3 is filled and dots 0 to 2 and 4 stay
        		// blank; with currentPage 0, dot 0 is filled.
        		if(i==0 && currentPage==0){
        			img.setBackgroundResource(R.drawable.indicator_tinder_filled);
            	}
        		else if(i==currentPage){
        			img.setBackgroundResource(R.drawable.indicator_tinder_filled);
            	}
        		
        		// Add margins
        		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
        		params.setMargins(5, 0, 5, 0);
        		img.setLayoutParams(params);
        		
        		ringWrapper.addView(img);
        		indicators.add(img);
        		ringWrapper.requestLayout();
          }// For
      }// If
    }// Done
    
    /**
     * select an indicator
     */
    void selectIndicator(int n){
    	// Resets every dot to blank and fills only dot n, so an n outside 0 to size-1 leaves all
    	// dots blank.
    	if(indicators.size()>0){
        	for(int i=0;i<indicators.size();i++){
        		ImageView img=(ImageView)indicators.get(i);
        		img.setBackgroundResource(R.drawable.indicator_tinder_blank);
        		if(i==0 && n==0){
            		img.setBackgroundResource(R.drawable.indicator_tinder_filled);
            	}
        		else if(i==n){
        			img.setBackgroundResource(R.drawable.indicator_tinder_filled);
            	}
        		
        		// Add margins
        		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
        		params.setMargins(5, 0, 5, 0);
        		img.setLayoutParams(params);
          }// For
        }// If
    }// Done
    
    /**
     * Timestamp
     */
    private String timeStamp(){
    	// Fields are not zero-padded and AM_PM comes out as a number, so 14:05:09 gives "14:5:9 -
    	// 1".
    	Calendar c = Calendar.getInstance();
    	return c.get(Calendar.HOUR_OF_DAY) +":" + c.get(Calendar.MINUTE) +
    		    ":"+ c.get(Calendar.SECOND) +" - "+ c.get(Calendar.AM_PM);
    }
    
	
	/**
	 * Dispatches on the view's tag: "btn_back" sends a back press, and "btn_book_mover" builds the
	 * booking URL for the mover on screen, opens it through the host and tracks it. A view with no
	 * tag throws NullPointerException before either branch.
	 */
	@Override
	public void onClick(View v) {
		String tag=v.getTag().toString().trim();
		String sid="";
		if(tag.equalsIgnoreCase("btn_back")){
			try{
				getActivity().onBackPressed();
			}
			catch(Exception e){}
		}
		else if(tag.equalsIgnoreCase("btn_book_mover")){
			// Any failure in this branch, such as an empty items list or a host of the wrong type,
			// is caught and dropped, so a tap can end with nothing opened.
			try {
				try{
					sid=PrefsUtil.getPreference("server_order_session_id", getActivity().getApplicationContext());
				}catch(Exception e){}
			    Log.d("booking_url", "=raw="+sid);
			    String frame="1";
			    String base_url=ServerConfig.getBaseUrl();
			    // Books the mover on the page currently shown; its id is sent as moverId.
			    String mover=((ItemDetails)items.get(pager.getCurrentItem())).getId();
			    String utmsource="android";
				// With an unreadable preference, sid is empty, e.g. base +
				// "app/book?utm_source=android&moverId=<id>&sid=&frame=1".
				String url=base_url+"app/book?utm_source="+utmsource+"&moverId="+mover+"&sid="+sid+"&frame="+frame;
				Log.d("booking_url", "="+url);
				// The host is chosen by source: UploadActivity opens the page with openWebPage,
				// and any other host is cast to MoveActivity and uses startWebActivity.
				if(source.trim().equalsIgnoreCase("upload_activity")){
					UploadActivity activity=(UploadActivity)getActivity();
					activity.openWebPage(url);
				}
				else{
					MoveActivity activity=(MoveActivity)getActivity();
					activity.startWebActivity(url);
				}
				
			    try{
			    	JSONObject properties = new JSONObject();
				    try {
				        properties.put("Source", "Tinder Page");
				        properties.put("Type", "Button");
				        properties.put("url",url);
				        properties.put("Time",timeStamp());
				    } catch (JSONException e) {
				        // This is thrown inside the outer catch(Exception), so a JSON failure only
				        // skips tracking, after the page has already opened.
				        throw new RuntimeException("Could not encode hour of the day in JSON");
				    }
				    analytics.track("Book Mover", properties);
			    }
			    catch (NullPointerException e) {
		        	
		        }
				
			}
			catch(Exception e){}
		}// Done
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        captureStore=new CaptureStore(getActivity().getApplicationContext());
        context=getActivity().getApplicationContext();
        // Any host that is not an UploadActivity is cast to MoveActivity, so a host of a third
        // type throws ClassCastException here.
        if(getActivity() instanceof UploadActivity){
        	UploadActivity activity=(UploadActivity)getActivity();
            analytics=activity.getMixpanel();
        }// If
        else{
        	MoveActivity activity=(MoveActivity)getActivity();
            analytics=activity.getMixpanel();
        }
        
        // Build Styler
        viewStyler=new FontManager(getActivity().getApplicationContext());
        
        // Define source
        if(getActivity() instanceof UploadActivity){
           source="upload_activity";
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	//inflate layout
        View view = inflater.inflate(R.layout.fragment_tinder, container, false);
        this.inflater=inflater;
        
        //style views
        TextView bookview=viewStyler.styleTextView(view.findViewById(R.id.footer_button_text), false);
        // onClick compares against this tag string to pick the booking branch.
        bookview.setTag("btn_book_mover");
        bookview.setOnClickListener(this);
        
        // setting up views
        pager=(ViewPager)view.findViewById(R.id.pager);
        ringWrapper=(ViewGroup)view.findViewById(R.id.ring_wrapper);
        
        // Analytics
        try{
	        JSONObject properties = new JSONObject();
		    try {
		        properties.put("Source", "Tinder Page");
		        properties.put("Type", "View");
		        properties.put("Time",timeStamp());
		    } catch (JSONException e) {
		        throw new RuntimeException("Could not encode hour of the day in JSON");
		    }
	        analytics.track("Cover Flow Page", properties);
        }
        catch (NullPointerException e) {
        	
        }
        
        /*--------------------
         * Load Tinder Covers
         --------------------*/
        items.clear();
        // Both lists are emptied before a new load, because the task refills items and
        // createIndicators appends dots; a recreated view would otherwise duplicate them.
        indicators.clear();
        
        loadTask=new MoverPagerLoadTask(TinderFragment.this);
        // executeOnExecutor runs onPreExecute right away on this thread, so the loading dialog is
        // shown before the view is returned.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }
    
    @Override 
    public void onDestroy(){
    	try{
            // A cancelled AsyncTask skips onPostExecute, so a load still running does not touch
            // the destroyed fragment's views.
            if (loadTask != null)
            	loadTask.cancel(true);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
        super.onDestroy();
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	calendar=Calendar.getInstance();
    	
        //Check sender and set page number
    	if(source.trim().equalsIgnoreCase("upload_activity")){
			UploadActivity activity=(UploadActivity)getActivity();
			currentPage=activity.position;
		}
		else{
			MoveActivity activity=(MoveActivity)getActivity();
			currentPage= activity.pendingIndex;
		}
    }
}
