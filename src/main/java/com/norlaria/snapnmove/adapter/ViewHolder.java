/*
 * Caches a search row's thumbnail and caption views for recycled rows.
 */
package com.norlaria.snapnmove.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder
{
    ImageView thumb; 
    TextView caption;
}
