/*
 * Runs on every layout pass of the new-item root view and hides the done footer while the soft
 * keyboard looks open. NewItemFragment registers it with the theme's action bar height as the
 * offset.
 */
package com.norlaria.snapnmove.additem;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

class NewItemKeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final NewItemFragment fragment;
    private final View rootView;
    private final int offset;
    private final TextView footer;

    NewItemKeyboardListener(NewItemFragment myFragment, View rootElement, int offsetSize, TextView viewToHide) {
        this.fragment = myFragment;
        this.rootView = rootElement;
        this.offset = offsetSize;
        this.footer = viewToHide;
    }

    @Override
    public void onGlobalLayout() {

        int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
        // A height gap of more than 100 pixels, after subtracting the action bar height, counts as
        // the keyboard being open. For example, 1920 - 1100 - 168 = 652, so the footer is hidden.
        if (heightDiff - offset > 100) {
           //Keyboard is showing, hide the footer
            if (footer != null) {
                footer.setVisibility(View.GONE);
            }

        } else {
            //Hide the keyboard completely
            try {
               // In the other case it also asks for the keyboard to be hidden, and it swallows any
               // exception.
               fragment.inputManager.hideSoftInputFromWindow(fragment.commentField.getWindowToken(), 0);
            } catch(Exception ex) {
                //do nothing
            }
            if (footer != null) {
                footer.setVisibility(View.VISIBLE);
            }
        }
    }
}
