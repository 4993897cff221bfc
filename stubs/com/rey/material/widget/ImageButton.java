// Stands in for the ImageButton of the rey material library (no served jar): the platform ImageButton.
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ImageButton extends android.widget.ImageButton {

    int styleId;

    public ImageButton(Context context) {
        super(context);
    }

    public ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Applies a style: here the style id is recorded. */
    public void applyStyle(int styleId) {
        this.styleId = styleId;
    }
}
