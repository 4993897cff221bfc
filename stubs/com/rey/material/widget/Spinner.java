// Stands in for the rey material Spinner (no served jar): shows the selected row made by its adapter and opens a
// list dialog on click; setSelection tells the listener. Subclasses see the list open through showPopup().
package com.rey.material.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

public class Spinner extends FrameLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(Spinner spinner, View view, int position, long id);
    }

    SpinnerAdapter adapter;
    int selected = -1;
    OnItemSelectedListener listener;

    public Spinner(Context context) {
        super(context);
        setClickable(true);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public Spinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
    }

    public void setAdapter(SpinnerAdapter adapter) {
        this.adapter = adapter;
        selected = adapter == null || adapter.getCount() == 0 ? -1 : 0;
        showSelected();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedItemPosition() {
        return selected;
    }

    public Object getSelectedItem() {
        return adapter == null || selected < 0 ? null : adapter.getItem(selected);
    }

    public void setSelection(int position) {
        if (adapter != null)
            position = Math.min(position, adapter.getCount() - 1);
        selected = position;
        View row = showSelected();
        long id = adapter == null || position < 0 ? -1 : adapter.getItemId(position);
        if (listener != null)
            listener.onItemSelected(this, row, position, id);
    }

    View showSelected() {
        removeAllViews();
        if (adapter == null || selected < 0)
            return null;
        View row = adapter.getView(selected, null, this);
        addView(row);
        return row;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        showPopup();
        return true;
    }

    /** Opens the list; picking a row selects it. */
    public void showPopup() {
        if (adapter == null)
            return;
        // Opens a dialog list where the library shows a dropdown popup.
        new AlertDialog.Builder(getContext()).setAdapter((ListAdapter) adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setSelection(which);
            }
        }).show();
    }
}
