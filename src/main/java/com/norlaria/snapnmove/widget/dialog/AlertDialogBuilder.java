/*
 * Builds alert dialogs whose body is the inflated alert_layout. Title, title colour and message
 * are written into that layout's own text views instead of the stock dialog fields. The button and
 * cancelable overrides only call the superclass and narrow the return type, so a chain started
 * here keeps this builder's methods. The alias methods forward to the three base setters.
 */
package com.norlaria.snapnmove.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norlaria.snapnmove.R;

/**
 * An AlertDialog.Builder whose title and message are shown in alert_layout. The set/with/Text
 * names are the same calls; each returns this builder so calls chain.
 */
public class AlertDialogBuilder extends AlertDialog.Builder {
    private final TextView titleView;
    private final TextView messageView;

    public AlertDialogBuilder(Activity activity) {
        super(activity);
        // The layout is inflated without a parent. It must contain alertTitle and message views; a
        // missing one leaves the field null, and the setters below then throw
        // NullPointerException.
        View view = LayoutInflater.from(activity).inflate(R.layout.alert_layout, null);
        titleView = (TextView) view.findViewById(R.id.alertTitle);
        messageView = (TextView) view.findViewById(R.id.message);
        setView(view);
    }

    @Override
    public AlertDialogBuilder setTitle(CharSequence title) {
        // The superclass setTitle is not called, so the dialog's own title area stays unset and
        // the text appears only in the custom view.
        titleView.setText(title);
        return this;
    }

    public AlertDialogBuilder setTitleText(CharSequence title) {
        return setTitle(title);
    }

    public AlertDialogBuilder withTitle(CharSequence title) {
        return setTitle(title);
    }

    public AlertDialogBuilder setTextColor(int color) {
        // Only the title view is coloured; the message keeps the layout's colour.
        titleView.setTextColor(color);
        return this;
    }

    public AlertDialogBuilder setTitleColor(int color) {
        return setTextColor(color);
    }

    public AlertDialogBuilder withTextColor(int color) {
        return setTextColor(color);
    }

    @Override
    public AlertDialogBuilder setMessage(CharSequence message) {
        messageView.setText(message);
        return this;
    }

    public AlertDialogBuilder setMessageText(CharSequence message) {
        return setMessage(message);
    }

    public AlertDialogBuilder withMessage(CharSequence message) {
        return setMessage(message);
    }

    @Override
    public AlertDialogBuilder setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    @Override
    public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(textId, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(text, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(textId, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(text, listener);
        return this;
    }
}
