package com.norlaria.snapnmove.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.util.FontManager;

import java.util.ArrayList;

/**
 * Renders the closed spinner and its drop-down rows identically through buildView, each entry as
 * plain text: unlike SpinnerAdapter, no Html markup is rendered and no tag is set.
 */
public class PlainSpinnerAdapter extends ArrayAdapter 
{
    /*********** Declare Used Variables *********/
    private ArrayList items;
    public Resources resources;
    private LayoutInflater inflater;
    private FontManager styler;

    public PlainSpinnerAdapter(Activity activity, int textViewResourceId,final ArrayList items,Resources resLocal) {

        super(activity, textViewResourceId, items);

        this.items = items;

        resources = resLocal;

        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        styler = new FontManager(activity.getApplicationContext());

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return buildView(position, convertView, parent);
        
    }

    /**
     * A fresh row is inflated on every call and convertView is ignored. Passing parent without
     * attaching keeps the layout's root params.
     */
    public View buildView(int position, View convertView, ViewGroup parent) {

        /********** Inflate the spinner row layout for each row ************/
        View row = inflater.inflate(R.layout.adapter_spinner, parent, false);

        /***** Get each Model object from Arraylist ********/
        TextView  item  = styler.styleTextView(row.findViewById(R.id.list_item),false);

        // Shows each element's toString(); a null element throws.
        item.setText(this.items.get(position).toString());

        return row;
    }
}
