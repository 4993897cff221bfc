/*
 * Supplies autocomplete matches for AutoCompleteAdapter. It asks the adapter's owning fragment for
 * them on the filter's worker thread, then stores the list on the adapter and notifies its views
 * on the UI thread.
 */
package com.norlaria.snapnmove.adapter;

import android.widget.Filter;

import com.norlaria.snapnmove.address.CaptureFragment;
import com.norlaria.snapnmove.address.PreviewFragment;

import java.util.ArrayList;

/**
 * This class is responsible for filtering autocomplete entries
 * matching the search query
 * 
 */
class AutoCompleteFilter extends Filter {

	final AutoCompleteAdapter adapter;

	AutoCompleteFilter(AutoCompleteAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected FilterResults performFiltering(CharSequence prefix) {

		FilterResults results = new FilterResults();
		ArrayList temp = new ArrayList();
		
		//string entered by the user
		if (prefix != null) {
			// The owner's type picks the source: a PreviewFragment filters captions, a
			// CaptureFragment looks up places, and any other owner leaves the empty list.
			if (adapter.owner instanceof PreviewFragment)
				temp = ((PreviewFragment) adapter.owner)
						.filterCaptions(prefix.toString());
			else if (adapter.owner instanceof CaptureFragment)
				temp = ((CaptureFragment) adapter.owner).findPlaces(prefix.toString());

			// Assign the data to the FilterResults
			results.values = temp;
			if (temp != null) {
				results.count = temp.size();
			}
		}
		return results;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void publishResults(CharSequence prefix,
			FilterResults filterResults) {

		// This stores null when the prefix was null, and the adapter's getCount then reports 0
		// rows.
		adapter.results = (ArrayList) filterResults.values;

		if (filterResults.count > 0) {
			adapter.notifyDataSetChanged();

		} else {
			adapter.notifyDataSetInvalidated();

		}
	}
}
