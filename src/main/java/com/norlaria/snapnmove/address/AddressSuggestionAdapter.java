/*
 * List adapter for address autocomplete whose rows come from its own suggestions list, not from
 * ArrayAdapter's storage. getFilter hands out an AddressSuggestionFilter that replaces that list.
 */
package com.norlaria.snapnmove.address;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

class AddressSuggestionAdapter extends ArrayAdapter implements Filterable {
    ArrayList<String> suggestions = new ArrayList<String>();
    AddressFromFragment host;

    public AddressSuggestionAdapter(AddressFromFragment host, Context context, int textResourceId) {
        super(context, textResourceId);
        this.host = host;
    }

    public String suggestionAt(int pos){
        return suggestions.get(pos);
    }

    @Override
    public int getCount() {
        // The filter can set suggestions to null, for example after a null constraint, so the
        // count falls back to zero.
        return suggestions != null ? suggestions.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return new AddressSuggestionFilter(this);
    }

    @Override
    public Object getItem(int position) {
        return suggestionAt(position);
    }
}
