package com.norlaria.snapnmove.adapter;

import android.app.Fragment;
import android.app.Service;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.model.Folder;
import com.norlaria.snapnmove.util.FontManager;

import java.util.ArrayList;

/**
 * An adapter providing autocomplete suggestions.
 * 
 */

public class AutoCompleteAdapter extends ArrayAdapter implements Filterable {
	/**
	 * Only AutoCompleteFilter.publishResults sets this. It is null before the first filtering
	 * pass, and again whenever a pass yields no list.
	 */
	ArrayList results;
	Fragment owner;
	private FontManager textStyler;
	private LayoutInflater inflater;

	/**
	 * Standard constructor for this adapter.
	 * 
	 * @param context
	 *            : {@link Context}
	 * @param tvResId
	 *            : autocomplete entry layout
	 * @param fragment
	 *            : {@link Fragment}
	 */
	public AutoCompleteAdapter(Context context, int tvResId, Fragment fragment) {
		super(context, tvResId);
		inflater = (LayoutInflater) context
				.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		textStyler = new FontManager(context);
		owner = fragment;

	}

	/**
	 * Retrieves caption from the list.
	 * 
	 * @param position
	 *            : position of the entry in list
	 * @return the 'caption' tag associated with the entry.
	 */
	public String getCaption(int position) {
		// Elements must be Folder. getItem returns this label, not the Folder itself.
		return ((Folder) results.get(position)).getLabel();
	}

	@Override
	public int getCount() {
		// Reports zero while no results have been published.
		return (results != null) ? results.size() : 0;
	}

	@Override
	public Filter getFilter() {
		// Returns a new filter on each call, and each one writes its matches back into this
		// adapter.
		return new AutoCompleteFilter(this);
	}

	@Override
	public Object getItem(int position) {
		return getCaption(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// inflate a new view
		try {
			if (view == null) {
				// A new row is inflated only when no recycled view is offered.
				view = inflater.inflate(R.layout.auto_complete_caption_list_item,
						parent, false);
			}

			// update the autocompleteview at the position
			textStyler.styleTextView(view.findViewById(R.id.cap_text), false)
					.setText(
							(Html.fromHtml(((Folder) results.get(position))
									.getLabel())));
			// The id is stored under R.string.position for readers of the chosen row. The
			// label above passes through Html.fromHtml, so markup in it is rendered.
			view.setTag(R.string.position,
					((Folder) results.get(position)).getId());
		} catch (Exception e) {
			// Failures are only logged, and the view is returned as it stands.
			e.printStackTrace();
		}
		return view;
	}
}
