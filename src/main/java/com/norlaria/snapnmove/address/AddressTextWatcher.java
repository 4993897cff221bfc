/*
 * Keeps the host fragment's clear and search icons and its currentAddress in step with the search
 * text on every change; only onTextChanged does any work.
 */
package com.norlaria.snapnmove.address;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

class AddressTextWatcher implements TextWatcher {
    AddressFromFragment host;

    AddressTextWatcher(AddressFromFragment host) {
        this.host = host;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // check if search field has text values
        if (!s.toString().trim().equals("")) {
            host.clearAddressIcon.setVisibility(View.VISIBLE);
            host.searchIcon.setVisibility(View.GONE);
            host.currentAddress = s.toString().trim();
            Log.d("xxx_address_data", "3=" + host.currentAddress);
        } else {
            host.clearAddressIcon.setVisibility(View.GONE);
            host.searchIcon.setVisibility(View.VISIBLE);
            host.currentAddress = "null";
            Log.d("xxx_address_data", "4=" + host.currentAddress);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
