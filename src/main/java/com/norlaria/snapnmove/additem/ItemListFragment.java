/*
 * Shows the current order's items in a RecyclerView and passes taps and swipes on to MoveActivity.
 * loadItems starts a SearchItemsTask with a refresh flag. The two parse methods turn JSON text
 * into a catalogue and into a CaptureGroup list. The catalogue is a Folder list with a parallel id
 * list, and each group takes its name and icon from it. setupRecycler wires the list once: a
 * SwipeTouchListener with ItemDismissListener handles deletes, and ItemClickListener handles
 * opening, deleting or undoing. Before the screen is left by a button or by pause, pending swipe
 * dismisses are processed.
 */
package com.norlaria.snapnmove.additem;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.AlertDialog;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.norlaria.snapnmove.MoveActivity;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.adapter.DetailAdapter;
import com.norlaria.snapnmove.database.UploadStore;
import com.norlaria.snapnmove.model.CaptureGroup;
import com.norlaria.snapnmove.model.Folder;
import com.norlaria.snapnmove.model.ItemGroup;
import com.norlaria.snapnmove.model.MediaFile;
import com.norlaria.snapnmove.util.AppFlags;
import com.norlaria.snapnmove.util.FontManager;
import com.norlaria.snapnmove.util.PrefsUtil;
import com.norlaria.snapnmove.common.ValueCheck;
import com.norlaria.snapnmove.widget.swipe.ItemDecoration;
import com.norlaria.snapnmove.widget.swipe.SwipeTouchListener;
import com.norlaria.snapnmove.widget.swipe.views.RecyclerItemView;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the items of the current order; swiping an item deletes it through MoveActivity.deleteItem
 * and removes it from the adapter.
 */
public class ItemListFragment extends Fragment implements OnClickListener
{
	private RecyclerView itemList;
	DetailAdapter adapter;
	/**
	 * The list handed to DetailAdapter in setupRecycler; ItemClickListener and ItemDismissListener
	 * index it by adapter position and cast each entry to CaptureGroup, which is the only type
	 * parseItemList produces.
	 */
	ArrayList items = new ArrayList();
	
	/**
	 * Set from the "call_api" argument in onCreate; loadItems uses it for one forced refresh, then
	 * clears it.
	 */
	private Boolean refreshPending = false;
	/**
	 * Filled from UploadStore.getLastOrderId in onCreateView; until then deletes and tracking see
	 * the empty string.
	 */
	String orderId = "";
	
	/**
	 * inventory holds Folder objects and inventoryIds their ids; lookups go through
	 * inventoryIds.indexOf.
	 */
	ArrayList inventory = new ArrayList();
	ArrayList inventoryIds = new ArrayList();
	
	SwipeTouchListener swipeHandler;
	
	/**
	 * Taken from MoveActivity in onCreate; if it is null, the NullPointerException catch around
	 * each track call absorbs it.
	 */
	private MixpanelAPI analytics;
	
	FontManager uiHelper;
	AlertDialog loadingDialog;
	LayoutInflater inflater;
	
	private UploadStore sessionStore;
	
	/**
	 * Builds new lists from a JSON object whose "items" object maps keys to folders. "d" is read
	 * into the label, "id" into the id and "i" into the icon, and the "o" array gives options,
	 * each with a "values" array. If the whole document is bad, both lists come back empty; a bad
	 * entry is skipped and the rest still load. The result goes into a new ItemSearchResult, not
	 * into the fields, so the caller chooses when to use it.
	 */
	final ItemSearchResult parseInventory(String jsonString)
	{
		String code = "";
		String label = "";
		String region = "";
		// These locals shadow the fields of the same names, so the fields are untouched here.
		final ArrayList inventory = new ArrayList();
		final ArrayList inventoryIds = new ArrayList();
		try
		{
			JSONObject jsonObj = new JSONObject(jsonString);
			jsonObj = jsonObj.getJSONObject("items");
			
			Iterator keySet = jsonObj.keys();
			while(keySet.hasNext())
			{
				try{
					String key = (String) keySet.next();
					
					JSONObject folderObj = jsonObj.getJSONObject(key);
					Folder folder = new Folder();
					try
					{
						label = folderObj.getString("d").trim();
						region = folderObj.getString("id").trim();
						code = folderObj.getString("i").trim();
						
						// A folder whose id matches "151", ignoring case, is skipped and reaches
						// neither list.
						if(!region.equalsIgnoreCase("151"))
						{
							// A missing "o" or option key throws and drops the whole folder,
							// because the folder is stored only after these loops finish.
							JSONArray objArray = folderObj.getJSONArray("o");
							for(int i =0;i<objArray.length();i++)
							{
								JSONObject itemObject = objArray.getJSONObject(i);
								ItemGroup detail = new ItemGroup();
								detail.setParentOptionId(itemObject.getString("poid"));
								detail.setOptionId(itemObject.getString("oid"));
								detail.setOptionName(itemObject.getString("on"));
								detail.setType(itemObject.getString("t"));
								detail.setRequired(itemObject.getString("r"));
								JSONArray valArray = itemObject.getJSONArray("values");
								for(int j =0;j<valArray.length();j++)
								{
									JSONObject valObject = valArray.getJSONObject(j);
									MediaFile value = new MediaFile();
									value.setName(valObject.getString("n"));
									value.setSize(valObject.getString("i"));
									value.setOptionValueId(valObject.getString("ovid"));
									value.setParentOptionValueId(valObject.getString("povid"));
									detail.addItem(value);
								}
								
								folder.addItem(detail);
							}
							
							folder.setId(region);
							folder.setLabel(label);
							folder.setIcon(code);
							// Added together, so a skipped folder leaves no id behind.
							inventoryIds.add(region);
							inventory.add(folder);
						}
					}
					catch(JSONException e)
					{
						Log.d("inventory_api", "Cannot process JSON results", e);
					}
				}
				catch(JSONException e)
				{
					Log.d("inventory_api", "Cannot process JSON results", e);
				}
			}
		}
		catch(JSONException e)
		{
			Log.e("inventory_api", "Cannot process JSON results", e);
		}
		
		ItemSearchResult result = new ItemSearchResult(this);
		result.setIds(inventoryIds);
		result.setItems(inventory);
		
		return result;
	}
	
	/**
	 * Turns order JSON into CaptureGroup entries, one per key of its "items" object. Each entry is
	 * looked up in the inventory fields, so parseInventory's result must already be stored there,
	 * or every entry is skipped. A JSONException ends the loop, and the entries parsed before it
	 * are still returned.
	 */
	final ArrayList parseItemList(String jsonString)
	{
		final ArrayList items = new ArrayList();
		String invtId = "";
		try
		{
			JSONObject jsonObj = new JSONObject(jsonString);
			jsonObj = jsonObj.getJSONObject("items");
			
			Iterator keySet = jsonObj.keys();
			while(keySet.hasNext())
			{
				Boolean shouldProcess = false;
				CaptureGroup captureGroup = new CaptureGroup();
				
				String key = (String) keySet.next();
				
				JSONObject folderObj = jsonObj.getJSONObject(key);
				folderObj = folderObj.getJSONObject("items");
				invtId = key;
				if(key.contains(":"))
				{
					// Only the text before the first colon is the inventory id: "12:3" and
					// "12:3:4" both give "12". Only colon keys have their options read.
					String split[] = key.split(":");
					shouldProcess = true;
					invtId = split[0];
				}
				
				// An id that is not in inventoryIds (not in the catalogue) is left out of the list.
				if(inventoryIds.indexOf(invtId) < 0)
				{
					continue;
				}
				Folder folder = (Folder) inventory.get(inventoryIds.indexOf(invtId));
				captureGroup.setName(folder.getLabel());
				// "image" is the item's own photo; the catalogue item gives the icon and the
				// inventory id.
				captureGroup.setImage(folderObj.getString("image").trim());
				
				captureGroup.setIcon(folder.getIcon());
				
				captureGroup.setInventoryId(folder.getId());
			
				// Each getString throws if its key is missing, and the catch sits outside the
				// loop, so that ends the whole parse, not just this entry.
				captureGroup.setFitsElevators(folderObj.getString("fitelevatorfrom"));
				
				captureGroup.setDisassembly(folderObj.getString("assembly"));
				
				captureGroup.setCount(folderObj.getString("q"));
				
				captureGroup.setComment(folderObj.getString("comment"));
				
				// The key is kept whole, colon part included, because
				// ItemDismissListener passes it to deleteItem, while ItemClickListener looks the
				// inventory id up.
				captureGroup.setKey(key);
				
				if(shouldProcess)
				{
					// Each option key becomes a group. An Integer or String value gives one value,
					// so {"5":"7"} gives group "5" with value "7". A JSON array gives one value
					// per element, so {"6":[8,9]} gives "8" and "9". Other values, such as
					// objects, booleans or non-Integer numbers, are skipped.
					JSONObject optionsObj = folderObj.getJSONObject("options");
					Iterator optionKeys = optionsObj.keys();
					while(optionKeys.hasNext())
					{
						String optionKey = (String) optionKeys.next();
						Object obj = optionsObj.get(optionKey);
						if(obj instanceof Integer || obj instanceof String)
						{
							String value = optionsObj.getString(optionKey);
							
							ItemGroup option = new ItemGroup();
							option.setParentOptionId(optionKey);
							
							MediaFile optionValue = new MediaFile();
							optionValue.setParentOptionValueId(value);
							
							option.addItem(optionValue);
							captureGroup.addItem(option);
						}
						else
						{
							String value = obj.toString();
							if(value.startsWith("["))
							{
								JSONArray optionsValue = (JSONArray) obj;
								ItemGroup option = new ItemGroup();
								option.setParentOptionId(optionKey);
								
								for(int j =0;j<optionsValue.length();j++)
								{
									MediaFile optionValue = new MediaFile();
									// Elements are stored as their toString text, so the number 8
									// becomes "8".
									optionValue.setParentOptionValueId(optionsValue.get(j).toString());
									
									option.addItem(optionValue);
								}
								
								captureGroup.addItem(option);
							}
						}
					}
				}
				
				items.add(captureGroup);
			}
		}
		catch(JSONException e)
		{
			Log.d("parse_error", "-"+e.getMessage());
		}
		catch(NullPointerException e){
			
		}
		
		return items;
	}
	
	/**
	 * Does its work only while adapter is null, so later calls do nothing. The adapter keeps the
	 * items list given here, so replacing the field afterwards would not reach it. itemList must
	 * already be set by onCreateView. The one SwipeTouchListener serves as both touch and scroll
	 * listener.
	 */
	final void setupRecycler()
	{
		if(adapter==null)
		{
			LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
			itemList.setLayoutManager(layoutManager);
			
			adapter = new DetailAdapter(getActivity().getApplicationContext(), items);
			itemList.setAdapter(adapter);
			
			swipeHandler = new SwipeTouchListener(new RecyclerItemView(itemList), new ItemDismissListener(this));
			
			itemList.setOnTouchListener(swipeHandler);
	        itemList.setOnScrollListener(swipeHandler.makeScrollListener());
			
			itemList.addOnItemTouchListener(new ItemDecoration(getActivity().getApplicationContext(), new ItemClickListener(this)));
		}
	}
	
	/**
	 * Builds the analytics time as hour:minute:second - AM_PM field, without zero padding; 9:05:07
	 * in the morning gives "9:5:7 - 0", since Calendar.AM is 0 and PM is 1.
	 */
	private String currentTime()
	{
		Calendar now = Calendar.getInstance();
		
		int hr = now.get(Calendar.HOUR_OF_DAY);
		int min = now.get(Calendar.MINUTE);
		int sec = now.get(Calendar.SECOND);
		int timeOfDay = now.get(Calendar.AM_PM);
		return hr+":"+min+":"+sec+" - "+timeOfDay;
	}
	
	/**
	 * Loads the items, telling the task whether
	 * a refresh is pending or the activity has changes
	 */
	public void loadItems()
	{
		// A forced refresh clears the activity's change flag before the task starts. The flag that
		// DeleteItemTask or UpdateItemTask sets therefore causes one true-flagged load only.
		if(refreshPending || ((MoveActivity)getActivity()).getHasChanges())
		{
			((MoveActivity)getActivity()).setHasChanges(false);
			new SearchItemsTask(this,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			// Cleared after starting, so the call_api argument forces only the first load of this
			// fragment.
			refreshPending = false;
		}
		else
		{
			new SearchItemsTask(this,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void onClick(View view) {
		// The tags assigned in onCreateView choose the action; matching ignores case.
		String tag = view.getTag().toString().trim();
		if(tag.equalsIgnoreCase("btn_back")){
			try{
				JSONObject properties = new JSONObject();
				properties.put("Source", "Item List Page");
				properties.put("Type", "Back");
				properties.put("Time", currentTime());
				analytics.track("Navigation btn Clicked", properties);
			}
			catch(JSONException e){
				throw new RuntimeException("Could not encode hour of the day in JSON");
			}
			catch(NullPointerException e){
				
			}
			
			try {
				// Back is tracked first, then handed to the activity; any failure, such as a
				// detached fragment, is ignored.
				getActivity().onBackPressed();
			} catch (Exception e) {

			}
		}
		else if(tag.equalsIgnoreCase("btn_add_new")){
			try {
				// Pending dismisses are processed before leaving, which commits a swipe still
				// waiting for undo; the other exits below do the same.
				swipeHandler.processPendingDismisses();
				((MoveActivity) getActivity()).showCatalogueFragment();
				
			} catch (Exception e) {
				
			}
		}
		else if(tag.equalsIgnoreCase("view_quotes")){
			swipeHandler.processPendingDismisses();
			((MoveActivity) getActivity()).showQuotesFragment(true);
		}
		else if(tag.equalsIgnoreCase("btn_gallery")){
			swipeHandler.processPendingDismisses();
			((MoveActivity) getActivity()).exitToLaunch();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		uiHelper = new FontManager(getActivity().getApplicationContext());
		sessionStore = new UploadStore(getActivity().getApplicationContext());
		analytics = ((MoveActivity)getActivity()).getMixpanel();
		
		/*
		 * Retrieve the flag which decides if the list is to be refreshed
		 * through an api call 
		 */
		Bundle args = getArguments();
		if(args!=null){
			// The "call_api" argument, false by default, makes the first loadItems call a forced
			// refresh.
			refreshPending = args.getBoolean("call_api", false);
		}
		
		/*
		 * Set the default value for the back button index
		 */
		String indexStr = PrefsUtil.getPreference("home_page_back_button_index", getActivity().getApplicationContext());
		// When ValueCheck.isBlankOrBelow reports true for the stored text and 4.5, "4.5" is
		// written back; other stored values stay.
		if(ValueCheck.isBlankOrBelow(indexStr, 4.5)){
			PrefsUtil.putPreference("home_page_back_button_index", "4.5", getActivity().getApplicationContext());
		}
	}
	
	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) 
	{
		Animator anim=null;
		// Only the first fragment to ask, while AppFlags.hasAnimated is false, gets a zero-length
		// fade, so it appears at once. The flag stays set for the whole process, and later
		// transitions use the default.
		if (!(AppFlags.hasAnimated)) {
	        anim = AnimatorInflater.loadAnimator(getActivity(), android.R.animator.fade_in);
	        anim.setDuration(0);
	        AppFlags.hasAnimated = true;
		}
		else{
			anim = super.onCreateAnimator(transit, enter, nextAnim);
		}
		return anim;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_items, container, false);
		this.inflater = inflater;
		
		uiHelper = new FontManager(getActivity().getApplicationContext());
		
		uiHelper.styleTextView(view.findViewById(R.id.txt_purpose), true);
		uiHelper.styleTextView(view.findViewById(R.id.txt_purpose_msg), false);
		
		Button btnSaveChanges = uiHelper.styleButton(view.findViewById(R.id.btn_save_changes), false);
		Button btnAdd = uiHelper.styleButton(view.findViewById(R.id.btn_add_new_item), false);

		// Each clickable view gets this fragment as its listener and a tag that onClick matches;
		// btnSaveChanges is tagged to open quotes.
		View viewGallery = view.findViewById(R.id.counter_wrapper);
		viewGallery.setOnClickListener(this);
		viewGallery.setTag("btn_gallery");
		
		View back = view.findViewById(R.id.back_buttons_wrapper);
		back.setOnClickListener(this);
		back.setTag("btn_back");
		btnAdd.setOnClickListener(this);
		btnAdd.setTag("btn_add_new");
		btnSaveChanges.setOnClickListener(this);
		btnSaveChanges.setTag("view_quotes");
				
		TextView imageCount = uiHelper.styleTextView(view.findViewById(R.id.txt_no_pics), false);
		TextView videoCount = uiHelper.styleTextView(view.findViewById(R.id.txt_no_vid), false);

		// The counts show the stored preference text as it is.
		imageCount.setText(PrefsUtil.getPreference("image_count", getActivity().getApplicationContext()));
		videoCount.setText(PrefsUtil.getPreference("video_count", getActivity().getApplicationContext()));
		
		// Must be set before setupRecycler runs, which uses it without a check.
		itemList = (RecyclerView)view.findViewById(R.id.item_list);
		// Set before the tracking below, which sends it as the order id; ItemDismissListener also
		// passes it to deleteItem.
		orderId = sessionStore.getLastOrderId();
		
		// Loads only when the list is empty, so a view recreated while this fragment still holds
		// items shows them without a new request.
		if(items.size()==0){
			loadItems();
		}
		
		/*
		 * Tracking to mixpanel
		 */
		try{
			JSONObject properties = new JSONObject();
			properties.put("Source", "View Movers");
			properties.put("Time", currentTime());
			properties.put("Order Id", ""+orderId);
			analytics.track("Item List Page", properties);
		}
		catch(JSONException e){
			throw new RuntimeException("Could not encode hour of the day in JSON"); 
		}
		catch(NullPointerException e){
			
		}
		
		return view;
	}
	
	@Override
	public void onDestroy() 
	{
		
		// A loading dialog still on screen is dismissed before the fragment goes, so it does not
		// stay attached to a window that is going away.
		if(loadingDialog!=null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		/*
		 * When moving out of the fragment always dismiss any item being in swipe mode
		 */
		try{
			// Any exception, such as swipeHandler still being null before setupRecycler, is
			// ignored so that super.onPause always runs.
			swipeHandler.processPendingDismisses();
		}
		catch(Exception e){
			
		}
		super.onPause();
	}
}
