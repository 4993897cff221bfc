/*
 * Runs the owner fragment's fetchSuggestions for the typed text on the filter's worker thread,
 * then hands the resulting list to the adapter on the UI thread.
 */
package com.norlaria.snapnmove.address;

import android.widget.Filter;

import java.util.ArrayList;

class PlaceSuggestionFilter extends Filter {

    final PlaceSuggestionAdapter owner;
    /**
     * Constructor
     */
    PlaceSuggestionFilter(PlaceSuggestionAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();
        ArrayList places = new ArrayList();
        // A null constraint yields null values and a count of 0, which publishResults turns into a
        // null places list.
        if (constraint != null) {
            places = owner.owner.fetchSuggestions(constraint.toString());
            filterResults.values = places;

            // A null list from the fetch leaves the count at 0 while values stays null.
            if (places != null) {
                filterResults.count = places.size();
            }
        }
        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        owner.places = (ArrayList) results.values;
        // A non-empty list refreshes the dropdown, and an empty or null one invalidates it.
        if (results.count > 0) {
            owner.notifyDataSetChanged();
        } else {
            owner.notifyDataSetInvalidated();
        }
    }
}
