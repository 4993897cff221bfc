/*
 * Handles the confirming click of the delete dialog for a previewed picture. It logs an analytics
 * event and removes the capture record keyed by the selected thumbnail. It deletes the thumbnail,
 * original and medium files and rewrites the stored image count. It then clears the preview views
 * and path fields and calls loadItems so the gallery is rebuilt. Any exception in this chain is
 * swallowed, so a failure midway silently leaves the later steps undone.
 */
package com.norlaria.snapnmove.address;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.util.FileUtil;
import com.norlaria.snapnmove.util.PrefsUtil;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteImageClickListener implements DialogInterface.OnClickListener {
    final PreviewFragment fragment;

    DeleteImageClickListener(PreviewFragment previewFragment) {
        super();
        fragment = previewFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // A NullPointerException anywhere in this inner block skips only the tracking, and
            // deletion still goes on.
            try {
                JSONObject jsonobject = new JSONObject();
                jsonobject.put("Quantity", fragment.getQty());
                jsonobject.put("Source", "Picture Preview");
                jsonobject.put("Time", fragment.getTimestamp());
                fragment.analytics.track("X btn clicked", jsonobject);
            } catch (JSONException e) {
                throw new RuntimeException("Could not encode hour of the day in JSON");
            } catch (NullPointerException e) {
            }
            fragment.captureStore.deleteCaptureByThumbName(fragment.selectedUrl);
            FileUtil.deleteFile(fragment.selectedUrl);
            FileUtil.deleteFile(fragment.originalPath);
            FileUtil.deleteFile(fragment.mediumPath);
            // The count is taken after the delete, so the stored image_count is the first value of
            // countCapturesByType("image") for the images that remain.
            PrefsUtil.putPreference("image_count", Integer.toString(((Integer) (fragment.captureStore.countCapturesByType("image")).get(0)).intValue()), fragment.getActivity().getApplicationContext());
            Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.msg_picture_deleted, Toast.LENGTH_SHORT).show();
            fragment.inclusionContainer.removeAllViews();
            fragment.headerContainer.removeAllViews();
            fragment.expandedImage.setVisibility(View.GONE);
            // The paths are nulled only after every file deletion, because the deletes read them.
            fragment.selectedUrl = null;
            fragment.originalPath = null;
            fragment.mediumPath = null;
            fragment.loadItems();
            return;
        } catch (Exception exception) {
        }
    }
}
