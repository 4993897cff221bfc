/*
 * Runs address autocomplete for the adapter. performFiltering asks the host fragment for
 * predictions on Filter's worker thread, and publishResults swaps the list into the adapter and
 * notifies its observers.
 */
package com.norlaria.snapnmove.address;

import android.widget.Filter;

import java.util.ArrayList;

class AddressSuggestionFilter extends Filter {
    private AddressSuggestionAdapter adapter;

    AddressSuggestionFilter(AddressSuggestionAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();

        // A null constraint yields results with null values and count 0, which publishResults
        // turns into a null suggestions list.
        if (constraint != null) {
            ArrayList<String> suggestions;

            suggestions = adapter.host.fetchAutocompletePredictions(constraint.toString());

            // Assign the data to the FilterResults
            filterResults.values = suggestions;
            if (suggestions != null)
                filterResults.count = suggestions.size();
        }
        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.suggestions = (ArrayList<String>) results.values;
        // Any positive count refreshes the shown rows; a count of zero, including a null list,
        // invalidates the data set instead.
        if (results.count > 0)
            adapter.notifyDataSetChanged();
        else
            adapter.notifyDataSetInvalidated();
    }
}
