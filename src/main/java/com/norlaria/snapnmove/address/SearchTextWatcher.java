/*
 * Copies the search text into the owner's address field on each change and swaps the clear and
 * search icons to match.
 */
package com.norlaria.snapnmove.address;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher {

    final AddressToFragment owner;
    /**
     * Constructor
     */
    SearchTextWatcher(AddressToFragment caller) {
        this.owner = caller;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Whitespace-only text counts as empty: the search icon comes back and address becomes the
        // literal string "null", not a Java null. Otherwise address holds the trimmed text, so "
        // abc " becomes "abc".
        if (!s.toString().trim().equals("")) {
            owner.clearIcon.setVisibility(View.VISIBLE);
            owner.searchIcon.setVisibility(View.GONE);
            owner.address = s.toString().trim();
        } else {
            owner.clearIcon.setVisibility(View.GONE);
            owner.searchIcon.setVisibility(View.VISIBLE);
            owner.address = "null";
        }
    }
}
