/*
 * TextWatcher for a DetailFooter's comment field where only afterTextChanged acts, writing the
 * trimmed text to preferences on every edit, so the last edit wins.
 */
package com.norlaria.snapnmove.detail;

import android.text.Editable;
import android.text.TextWatcher;

import com.norlaria.snapnmove.util.PrefsUtil;

/**
 * Saves the move comment ("comments") as it is typed.
 */
class CommentTextWatcher implements TextWatcher {
    final DetailFooter footer;

    CommentTextWatcher(DetailFooter footer) {
        this.footer = footer;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any failure, such as a detached footer whose getActivity returns null, is swallowed, and
        // that edit simply goes unsaved.
        try {
            PrefsUtil.putPreference("comments", s.toString().trim(), footer.getActivity().getApplicationContext());
        } catch (Exception e) {
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
