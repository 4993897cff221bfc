/*
 * Shows the catalogue of item types as a searchable grid, and picking a cell hands that item to
 * the MoveActivity and opens the new-item form. loadItems starts a LoadItemsTask on the shared
 * thread-pool executor, and parseItems turns the catalogue JSON into Folder objects with their
 * option groups. allItems holds the whole catalogue and shownItems the subset the grid displays;
 * showAllItems and filter rebuild shownItems and notify the adapter. The adapter is only created
 * in onStart, so those two need onStart to have run first. Back and gallery clicks are told apart
 * by the tag string set on each view in onCreateView.
 */
package com.norlaria.snapnmove.additem;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.norlaria.snapnmove.MoveActivity;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.adapter.SearchAdapter;
import com.norlaria.snapnmove.util.FontManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogueFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    SearchAdapter adapter;
    private LoadItemsTask loadTask;
    private GridView gridView;
    private EditText searchBox;
    LayoutInflater inflater;
    FontManager viewHelper;
    private MixpanelAPI analytics;
    /**
     * Kept as a single final instance so onStart can remove and re-add the very same listener.
     */
    private final SearchTextWatcher searchWatcher = new SearchTextWatcher(this);

    /**
     * allItems is the full list; shownItems is what the grid's adapter displays, changed in place
     * by filter and showAllItems.
     */
    ArrayList allItems = new ArrayList();
    ArrayList shownItems = new ArrayList();




    /**
     * Expects a root object whose "items" object maps keys to items carrying "d", "id", "i" and an
     * "o" array of option groups. For example, {"items":{"a":{"d":" Sofa
     * ","id":"12","i":"s1","o":[]}}} yields one Folder with id "12", label "Sofa", icon "s1" and
     * no groups.
     */
    final ArrayList parseItems(String json) {
        ArrayList items = new ArrayList();

        try {
            JSONObject jsonObj = new JSONObject(json);
           JSONObject value = jsonObj.getJSONObject("items");

            Iterator<?> keys = value.keys();

            while( keys.hasNext() ) {

                String item_key = (String)keys.next();


                // The three nested catches fail at different levels: a malformed entry skips only
                // that item, while a bad root or missing "items" returns an empty list or whatever
                // was gathered so far.
                try {
                    JSONObject eachitem = value.getJSONObject(item_key);
                    com.norlaria.snapnmove.model.Folder currentItem = new com.norlaria.snapnmove.model.Folder();
                    try {
                        String description = eachitem.getString("d").trim();
                        String item_id = eachitem.getString("id").trim();
                        String item_code = eachitem.getString("i").trim();

                        // item 151 is left out of the list
                        if(!item_id.equalsIgnoreCase("151")) {
                            // Any missing group or value field throws before items.add, so that
                            // whole item is dropped rather than added half filled.
                            JSONArray oValue = eachitem.getJSONArray("o");

                            for (int i = 0; i < oValue.length(); i++) {
                                JSONObject groupObject = oValue.getJSONObject(i);
                                com.norlaria.snapnmove.model.ItemGroup itemGroup = new com.norlaria.snapnmove.model.ItemGroup();

                                itemGroup.setParentOptionId(groupObject.getString("poid"));
                                itemGroup.setOptionId(groupObject.getString("oid"));
                                itemGroup.setOptionName(groupObject.getString("on"));
                                itemGroup.setType(groupObject.getString("t"));
                                itemGroup.setRequired(groupObject.getString("r"));
                                JSONArray values = groupObject.getJSONArray("values");

                                for (int j = 0; j < values.length(); j++) {
                                    JSONObject valueObject = values.getJSONObject(j);
                                    com.norlaria.snapnmove.model.MediaFile optionValue = new com.norlaria.snapnmove.model.MediaFile();


                                    optionValue.setName(valueObject.getString("n"));
                                    optionValue.setSize(valueObject.getString("i"));
                                    optionValue.setOptionValueId(valueObject.getString("ovid"));
                                    optionValue.setParentOptionValueId(valueObject.getString("povid"));
                                    itemGroup.addItem(optionValue);

                                }
                                currentItem.addItem(itemGroup);

                            }
                            currentItem.setId(item_id);
                            currentItem.setLabel(description);
                            currentItem.setIcon(item_code);
                            // Items are added in whatever order the keys iterator yields, not
                            // sorted.
                            items.add(currentItem);
                            }


                    }catch (JSONException e) {
                        Log.e("auto_complete", "Cannot process JSON results", e);
                    }
                } catch (JSONException e) {
                    Log.e("auto_complete", "Cannot process JSON results", e);
                }
            } Log.d("execution_tracker", "4");

        }catch (JSONException e) {
            Log.e("auto_complete", "Cannot process JSON results", e);
        }

        return items;
    }
    /**
     * Copies every catalogue item back into shownItems so the grid shows the full list again.
     */
    final void showAllItems(){
        shownItems.clear();
        adapter.notifyDataSetChanged();
        for(int i = 0; i < allItems.size(); i++){
            shownItems.add(allItems.get(i));
        }

        adapter.notifyDataSetChanged();

    }

    /**
     * Fields are not zero padded, and AM_PM is 0 or 1, so 9:05:07 in the morning gives "9:5:7 -
     * 0".
     */
    private String currentTime(){
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY) + ":"+ calendar.get(Calendar.MINUTE)
                + ":"+ calendar.get(Calendar.SECOND) + " - "+ calendar.get(Calendar.AM_PM);
    }

    public void reload(){
        loadItems();
    }

    /**
     * Matches case-insensitively on substrings of the label, so "CH" keeps "Armchair", and an
     * empty text keeps every item because any string contains "".
     */
    public void filter(String text){
        shownItems.clear();
        adapter.notifyDataSetChanged();

        for(int i = 0; i < allItems.size(); i++){
            String item = ((com.norlaria.snapnmove.model.Folder)allItems.get(i)).getLabel().toLowerCase();
            if(item.contains(text.toLowerCase())){
                shownItems.add(allItems.get(i));
            }
        }

        adapter.notifyDataSetChanged();

    }
    public void loadItems(){
        loadTask = new LoadItemsTask(this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onClick(View v) {
        // The tag strings come from onCreateView; a clicked view without a tag would make getTag
        // return null here.
        String id = v.getTag().toString().trim();
        if(id.equalsIgnoreCase("btn_back")){
            try{
                JSONObject properties = new JSONObject();
                properties.put("Source", "Add Item Page");
                properties.put("Type", "Back");
                properties.put("Time", currentTime());
                analytics.track("Navigation btn Clicked", properties);
            } catch (JSONException e) {
                throw new RuntimeException("Could not encode hour of the day in JSON");
            } catch (NullPointerException n){

            }
            try {
                // onBackPressed is wrapped so a detached fragment does not crash.
                getActivity().onBackPressed();
            } catch (Exception e){}

        }else if(id.equalsIgnoreCase("btn_gallery")){
            ((MoveActivity) getActivity()).exitToLaunch();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onCreate runs before onCreateView, which styles its views with
        // viewHelper.
        viewHelper = new FontManager(getActivity().getApplicationContext());
        analytics = ((MoveActivity) getActivity()).getMixpanel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_item, container, false);
        this.inflater = inflater;
        View v = view.findViewById(R.id.counter_wrapper);
        // The counter area doubles as the gallery button and leads out through exitToLaunch.
        v.setOnClickListener(this);
        v.setTag("btn_gallery");

        gridView = (GridView) view.findViewById(R.id.image_list);
        gridView.setOnItemClickListener(this);

        searchBox = viewHelper.styleEditText(view.findViewById(R.id.search_box), false);
        searchBox.setOnEditorActionListener(this);

        TextView lblPhoto = viewHelper.styleTextView(view.findViewById(R.id.txt_no_pics), false);
        TextView lblVideo = viewHelper.styleTextView(view.findViewById(R.id.txt_no_vid), false);

        // The photo and video counters show values stored in preferences, not a fresh count.
        lblPhoto.setText(com.norlaria.snapnmove.util.PrefsUtil.getPreference("image_count", getActivity().getApplicationContext()));
        lblVideo.setText(com.norlaria.snapnmove.util.PrefsUtil.getPreference("video_count", getActivity().getApplicationContext()));
        v = view.findViewById(R.id.back_buttons_wrapper);

        v.setOnClickListener(this);
        v.setTag("btn_back");

        return view;
    }

    @Override
    public void onDestroy() {
        try {
            if (loadTask != null) {
                // Passing true interrupts a load still running, so it does not outlive the
                // fragment.
                loadTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false lets the default handling of the editor action go on; searching is
        // driven by the text watcher instead.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The index is read from the view's tag rather than the position argument, so that tag
        // must hold the cell's index in shownItems.
        String p = view.getTag(R.string.position).toString().trim();
        com.norlaria.snapnmove.model.Folder item = (com.norlaria.snapnmove.model.Folder)shownItems.get(Integer.parseInt(p));
        ((MoveActivity) getActivity()).setCurrentItem(item);
        ((MoveActivity)getActivity()).showNewItemFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MoveActivity)getActivity()).loadCamera();
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            float cellHeight;

            // For example, a 1920 px display with a 168 px action bar leaves 1920 - 168 - 2 = 1750
            // px, and integer division by 4 gives 437 px per cell.
            int height = displaymetrics.heightPixels;

            int actionBarHeight = 0;
            TypedValue tv = new TypedValue();
            if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }
            height -= actionBarHeight;
            height -= 2;

            // a grid cell is a quarter of the remaining height
            cellHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, height / 4, getResources().getDisplayMetrics());
            // A new adapter is built on every start around shownItems; a NullPointerException
            // while measuring leaves the previous adapter in place.
            adapter = new SearchAdapter(getActivity().getApplicationContext(), shownItems, cellHeight);
            gridView.setAdapter(adapter);
        } catch (NullPointerException e){
            e.printStackTrace();
        }
        // One watcher per fragment, so a screen started again does not filter twice per key.
        searchBox.removeTextChangedListener(searchWatcher);
        searchBox.addTextChangedListener(searchWatcher);
    }
}
