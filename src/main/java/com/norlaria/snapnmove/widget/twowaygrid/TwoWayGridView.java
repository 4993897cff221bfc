/*
 * A GridView whose cells all take one row height. setAdapter wraps the given adapter in a
 * HeaderViewListAdapter with no headers or footers, and its getView replaces each cell's layout
 * params with full width and the current rowHeight.
 */
package com.norlaria.snapnmove.widget.twowaygrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

/**
 * The capture gallery grid: a GridView whose rows take the height given to setRowHeight.
 */
public class TwoWayGridView extends GridView {
    private int rowHeight = AbsListView.LayoutParams.WRAP_CONTENT;

    public TwoWayGridView(Context context) {
        super(context);
    }

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRowHeight(int height) {
        rowHeight = height;
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new HeaderViewListAdapter(null, null, adapter) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell = super.getView(position, convertView, parent);
                // rowHeight is read at each getView call, not when the adapter is set, so a later
                // setRowHeight reaches cells bound after it. Any layout params the wrapped adapter
                // set are replaced.
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
                return cell;
            }
        });
    }
}
