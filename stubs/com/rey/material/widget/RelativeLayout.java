// Stands in for the rey material RelativeLayout (no served jar): a platform RelativeLayout that records the style
// applied to it.
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RelativeLayout extends android.widget.RelativeLayout {

    int styleId;

    public RelativeLayout(Context context) {
        super(context);
    }

    public RelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void applyStyle(int styleId) {
        this.styleId = styleId;
    }
}
