/*
 * Handles the confirming click of the delete dialog for a previewed video. Unlike the picture
 * path, it first deletes the capture record and the original and thumbnail files, then updates the
 * stored video count. Only after that does it send the analytics event, whose quantity is always
 * "1". It then shows a toast, clears the preview views and path fields and reloads the gallery
 * through loadItems. An exception anywhere is printed and the remaining steps are skipped.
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

class DeleteVideoClickListener implements DialogInterface.OnClickListener {
    final PreviewFragment fragment;

    DeleteVideoClickListener(PreviewFragment previewFragment) {
        super();
        fragment = previewFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            fragment.captureStore.deleteCaptureByThumbName(fragment.selectedUrl);
            FileUtil.deleteFile(fragment.originalPath);
            FileUtil.deleteFile(fragment.selectedUrl);
            // The count is taken after the delete, so the stored video_count is the first value of
            // countCapturesByType("video") for the videos that remain.
            PrefsUtil.putPreference("video_count", Integer.toString(((Integer) (fragment.captureStore.countCapturesByType("video")).get(0)).intValue()), fragment.getActivity().getApplicationContext());
            // Because tracking comes after the deletions, the files are already gone if it fails.
            // A NullPointerException here is ignored. A JSONException becomes a RuntimeException
            // that the outer catch prints, which skips the UI reset.
            try {
                JSONObject jsonobject = new JSONObject();
                jsonobject.put("Quantity", "1");
                jsonobject.put("Source", "Video Preview");
                jsonobject.put("Time", fragment.getTimestamp());
                fragment.analytics.track("X btn clicked", jsonobject);
            } catch (JSONException e) {
                throw new RuntimeException("Could not encode hour of the day in JSON");
            } catch (NullPointerException e) {
            }
            Toast.makeText(fragment.getActivity().getApplicationContext(), fragment.getResources().getString(R.string.msg_video_deleted), Toast.LENGTH_SHORT).show();
            fragment.inclusionContainer.removeAllViews();
            fragment.headerContainer.removeAllViews();
            fragment.expandedImage.setVisibility(View.GONE);
            fragment.selectedUrl = null;
            fragment.originalPath = null;
            fragment.mediumPath = null;
            fragment.loadItems();
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
