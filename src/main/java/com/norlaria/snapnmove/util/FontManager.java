/*
 * Gives views the app's text style by setting one of two typefaces on them and returning the same
 * view cast to the caller's type. Every public method ends in styleTextView; the other names only
 * forward to it, some adding a narrower cast for edit texts, buttons or auto-complete fields. No
 * state is kept between calls.
 */
package com.norlaria.snapnmove.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.rey.material.widget.Button;

/**
 * Sets the app's typeface on a view and hands it back cast: condensed bold for headings, plain
 * sans-serif otherwise. The machine's typefaces serve; no font file is bundled.
 */
public class FontManager {

    /**
     * The context is neither stored nor read, so every instance behaves the same.
     */
    public FontManager(Context context) {
    }

    public TextView styleTextView(View view, boolean heading) {
        // The view must be a TextView or a subclass, or this cast throws ClassCastException; the
        // typed wrappers below add a second cast with the same rule for their own type.
        TextView textView = (TextView) view;
        // A heading gets the condensed family in bold, anything else the regular family at normal
        // weight; a new Typeface is created on every call.
        textView.setTypeface(heading ? Typeface.create("sans-serif-condensed", Typeface.BOLD)
                : Typeface.create("sans-serif", Typeface.NORMAL));
        return textView;
    }

    public TextView styleText(View view, boolean heading) { return styleTextView(view, heading); }

    public TextView styleSecondaryText(View view, boolean heading) { return styleTextView(view, heading); }

    public TextView styleCondensedTextView(View view, boolean heading) { return styleTextView(view, heading); }

    public TextView setupTextView(View view, boolean heading) { return styleTextView(view, heading); }

    public TextView applyStyle(View view, boolean heading) { return styleTextView(view, heading); }

    public TextView applyFont(View view, boolean heading) { return styleTextView(view, heading); }

    public EditText styleEditText(View view, boolean heading) { return (EditText) styleTextView(view, heading); }

    public EditText setupEditText(View view, boolean heading) { return styleEditText(view, heading); }

    public Button styleButton(View view, boolean heading) { return (Button) styleTextView(view, heading); }

    public Button setupButton(View view, boolean heading) { return styleButton(view, heading); }

    public AutoCompleteTextView styleAutoCompleteView(View view, boolean heading) {
        return (AutoCompleteTextView) styleTextView(view, heading);
    }

    public AutoCompleteTextView setupAutoCompleteTextView(View view, boolean heading) {
        return styleAutoCompleteView(view, heading);
    }

    public AutoCompleteTextView applyFontToAutoComplete(View view, boolean heading) {
        return styleAutoCompleteView(view, heading);
    }
}
