/*
 * Loads the gallery of captures in the background and shows it on the UI thread. doInBackground
 * reads the stored image and video counts and the capture list, then appends a placeholder entry.
 * onPostExecute shows the done buttons only if a count is positive and writes both counts to their
 * labels. It then copies the list into the fragment's items and builds a fresh GalleryAdapter for
 * the grid. The counts live in fields so the background step can hand them to the UI step.
 */
package com.norlaria.snapnmove.address;

import android.os.AsyncTask;
import android.view.View;

import com.norlaria.snapnmove.LaunchActivity;
import com.norlaria.snapnmove.adapter.GalleryAdapter;
import com.norlaria.snapnmove.model.CaptureItem;
import com.norlaria.snapnmove.util.PrefsUtil;

import java.util.ArrayList;

class LoadCapturesTask extends AsyncTask {

    /**
     * Stays 0 when the preference is missing or not a number, since Integer.parseInt throws
     * NumberFormatException for both and it is ignored.
     */
    private int imageCount;
    private int videoCount;
    final PreviewFragment fragment;

    protected ArrayList loadCaptures(Void... params) {
        ArrayList captures = null;
            // If the fragment is detached, null is returned and showCaptures leaves the screen
            // unchanged.
            if(fragment.getActivity()!=null) {
                try
                {
                    imageCount = Integer.parseInt(PrefsUtil.getPreference("image_count", fragment.getActivity().getApplicationContext()));
                }
                catch(NumberFormatException ignored) { }
                try
                {
                    videoCount = Integer.parseInt(PrefsUtil.getPreference("video_count", fragment.getActivity().getApplicationContext()));
                }
                catch(NumberFormatException ignored) { }
                captures = fragment.captureStore.getCaptureList();
                // trailing entry that opens a new capture
                CaptureItem newCaptureEntry = new CaptureItem();
                newCaptureEntry.setThumbName("new_capture");
                newCaptureEntry.setType("new_image");
                newCaptureEntry.setQuantity("");
                newCaptureEntry.setCaption("");
                newCaptureEntry.setDisassembly("false");
                newCaptureEntry.setFitsElevators("true");
                // The placeholder is added last, so it is always the final grid cell whatever the
                // number of captures.
                captures.add(newCaptureEntry);
            }
        return captures;
    }

    protected void showCaptures(ArrayList captures) {
        try
        {
            if(captures!=null) {
                // For example image_count 0 and video_count 2 shows the buttons, while 0 and 0
                // makes them invisible but keeps their layout space.
                if (imageCount > 0 || videoCount > 0)
                    fragment.doneButtons.setVisibility(View.VISIBLE);
                else
                    fragment.doneButtons.setVisibility(View.INVISIBLE);
                fragment.noPicsText.setText(Integer.toString(imageCount));
                fragment.noVidText.setText(Integer.toString(videoCount));
                try
                {
                    fragment.items.clear();
                    for(int i = 0; i < captures.size(); i++)
                        fragment.items.add((CaptureItem) captures.get(i));

                    fragment.galleryAdapter = new GalleryAdapter(fragment.getActivity(), fragment, fragment.items, fragment.thumbWidth);
                    fragment.imageGrid.setAdapter(fragment.galleryAdapter);
                    // When getCameraId returns 0 or more the grid scrolls to that index; otherwise
                    // selection is set to items.size(), one past the last index, to reach the end.
                    if(fragment.items.size() > 0)
                        if(LaunchActivity.getCameraId() > -1)
                            fragment.imageGrid.setSelection(LaunchActivity.getCameraId());
                        else
                            fragment.imageGrid.setSelection(fragment.items.size());

                }
                catch (Exception exception)
                {
                    return;
                }
            }
        }
        catch(NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected  Object doInBackground(Object[] params) {
        return loadCaptures();
    }

    @Override
    protected  void onPostExecute(Object obj) {
        showCaptures((ArrayList)obj);
    }

    LoadCapturesTask(PreviewFragment previewFragment) {
        super();
        fragment = previewFragment;
        imageCount = 0;
        videoCount = 0;
    }
}
