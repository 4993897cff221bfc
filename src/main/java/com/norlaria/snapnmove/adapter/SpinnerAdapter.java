package com.norlaria.snapnmove.adapter;

import android.app.Activity;
import android.app.Service;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.util.FontManager;

import java.util.ArrayList;

/**
 * 
 * Custom adapter for rendering a select box.
 * 
 */
public class SpinnerAdapter extends ArrayAdapter {
	/**
	 * This is the same list passed to ArrayAdapter. buildView reads it directly.
	 */
	private ArrayList items;
	public Resources resources;
	private FontManager textStyler;
	private LayoutInflater inflater;
	private String tag; 

	/**
	 *Standard adapter constructor
	 *initializes the data and attach a layout
	 *
	 * @param activitySpinner
	 *            : {@link Activity}
	 * @param textViewResourceId
	 *            : Id of the view
	 * @param oItemList
	 *            : {@link ArrayList} of the entries to render
	 * @param prodImages
	 *            : {@link Resources}
	 * @param tagView : tag set on every rendered view
	 */
	public SpinnerAdapter(Activity activitySpinner, int textViewResourceId,
			ArrayList oItemList, Resources prodImages, String tagView) {
		
		super(activitySpinner, textViewResourceId, oItemList);
		items = oItemList;
		resources = prodImages;
		inflater = (LayoutInflater) activitySpinner
				.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		textStyler = new FontManager(activitySpinner.getApplicationContext());
		tag = tagView;

	
	}

	/**
	 *returns the custom options as a {@link View}
	 *
	 * 
	 * @param rowPos
	 *            : {@link Integer}
	 * @param myConvertView
	 *            : {@link View}
	 * @param parentViewGrp
	 *            : {@link ViewGroup}
	 */
	public View buildView(int rowPos, View myConvertView, ViewGroup parentViewGrp) {
	
		// A fresh row is inflated every time and myConvertView is ignored, so closed and drop-down
		// rows never share state.
		myConvertView = inflater.inflate(R.layout.adapter_spinner,
				parentViewGrp, false);

		TextView below = textStyler
				.styleTextView(myConvertView.findViewById(R.id.list_item), false);
		// Entries are shown through toString and Html.fromHtml, so markup in them is rendered.
		below.setText(Html.fromHtml(items.get(rowPos).toString()));
		// Every row carries the same tag given at construction, so a view alone identifies which
		// spinner built it.
		myConvertView.setTag(tag);
		return myConvertView;
	}

	/**
	 * The drop-down and closed views both use buildView and look identical.
	 */
	@Override
	public View getDropDownView(int rowPos, View myConvertView,
			ViewGroup parentViewGrp) {
		return buildView(rowPos, myConvertView, parentViewGrp);
	}

	@Override
	public View getView(int rowPos, View myConvertView, ViewGroup parentViewGrp) {
		return buildView(rowPos, myConvertView, parentViewGrp);
	}
}
