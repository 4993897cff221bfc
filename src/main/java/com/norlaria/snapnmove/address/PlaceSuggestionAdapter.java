/*
 * Backs an autocomplete dropdown with the places list of suggestion strings. Count and items are
 * read from places, which PlaceSuggestionFilter replaces after each fetch, rather than from
 * ArrayAdapter's own storage.
 */
package com.norlaria.snapnmove.address;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

class PlaceSuggestionAdapter extends ArrayAdapter implements Filterable {

    public String getSuggestion(int pos) {
        // The cast assumes every element is a String.
        return (String) places.get(pos);
    }

    final AddressToFragment owner;
    public PlaceSuggestionAdapter(AddressToFragment addressToFragment, final Context context, final int textViewResourceId) {
        super(context, textViewResourceId);
        owner = addressToFragment;
    }
    ArrayList places = new ArrayList();

    @Override
    public int getCount() {
        // places becomes null when a filter publishes a null result, and the count then falls back
        // to 0.
        if (places != null) {
            return places.size();
        } else
        return 0;
    }
    @Override
    public Object getItem(int position) {

        return getSuggestion(position);
    }

    @Override

    public Filter getFilter() {
        return new PlaceSuggestionFilter(this);
    }
}
