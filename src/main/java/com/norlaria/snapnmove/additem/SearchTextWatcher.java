package com.norlaria.snapnmove.additem;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Narrows the catalogue grid to the names holding the search text; a blank box shows every item.
 */
class SearchTextWatcher implements TextWatcher {
    final CatalogueFragment owner;

    SearchTextWatcher(CatalogueFragment owner) {
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString().trim().equals("")) {
            owner.showAllItems();
        } else {
            owner.filter(s.toString().trim());
        }
    }
}
