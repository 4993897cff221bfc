/*
 * Shows a list of strings as drawer rows. Each row is inflated from drawer_list_item, and its text
 * is styled by a FontManager built from the application context.
 */
package com.norlaria.snapnmove.adapter;

import android.app.Activity;
import android.app.Service;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.util.FontManager;

import java.util.ArrayList;

public class DrawerAdapter extends BaseAdapter {

	private ArrayList items = new ArrayList();
	private LayoutInflater inflater;
	private FontManager textStyler;

	public DrawerAdapter(Activity activity, ArrayList pDataSet) {
		this.inflater = (LayoutInflater) activity.getApplicationContext()
				.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		textStyler = new FontManager(activity.getApplicationContext());
		// The caller's list is used directly, and every entry must be text: getEntry casts to
		// String and getView casts to CharSequence.
		items = pDataSet;
	}

	public String getEntry(int position) {
		return (String) items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call, replacing whatever convertView was passed in.
		convertView = inflater.inflate(R.layout.drawer_list_item,
				parent, false);
		TextView tv = textStyler.styleTextView(
				convertView.findViewById(R.id.list_item), false);
		tv.setText((CharSequence) items.get(position));
		
		return convertView;

	}

}
