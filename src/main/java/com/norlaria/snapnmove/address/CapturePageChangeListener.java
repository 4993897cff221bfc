/*
 * Keeps the capture screen in step with its pager. Selecting page 0 switches to photo mode and any
 * other page switches to video mode. Each switch writes the shared
 * LaunchActivity.pendingChooserType, recolours the two tabs, retags the buttons so that
 * CaptureFragment.onClick dispatches the matching action, swaps the capture button's look and logs
 * an analytics event. Scroll state changes dim the pager while it moves.
 */
package com.norlaria.snapnmove.address;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.norlaria.snapnmove.LaunchActivity;
import com.norlaria.snapnmove.R;

import org.json.JSONException;
import org.json.JSONObject;

class CapturePageChangeListener implements ViewPager.OnPageChangeListener {
    final CaptureFragment owner;
    /**
     * Constructor
     */
    CapturePageChangeListener(CaptureFragment caller) {
        owner = caller;
    }

    @Override
    public void onPageSelected(int position) {
        // Clears any dimming left by onPageScrollStateChanged once a page is chosen.
        owner.pager.setBackgroundResource(android.R.color.transparent);
        // This is written first, so every later read of the mode, such as in onClick, sees the new
        // page.
        LaunchActivity.pendingChooserType = position;
        if (position == 0) {
            owner.pagerIndicator.setCurrentItem(0);
            owner.photoTab.setTextColor(owner.getActivity().getResources().getColor(R.color.primary_color));
            owner.videoTab.setTextColor(owner.getActivity().getResources().getColor(R.color.white));
            owner.messageView.setText(R.string.snap_message_for_user);
            owner.browseButton.setTag("btn_browse_image");
            owner.captureButton.setTag("btn_capture_image");
            owner.captureButton.setScaleType(ImageView.ScaleType.CENTER);
            owner.captureButton.setImageResource(R.drawable.ic_camera);
            owner.captureButton.setBackgroundResource(R.drawable.selecter_btn_camera);
            // mixpanel user action capture
            try {
                JSONObject props = new JSONObject();
                props.put("Time", owner.currentTimestamp());
                props.put("Source", "Photo capture page");
                // A null analytics client is skipped through the NullPointerException catch, while
                // a JSON error becomes an unchecked exception.
                owner.analytics.track("Photo", props);
            } catch (JSONException e) {
                throw new RuntimeException("Could not encode hour of the day in JSON");
            } catch (NullPointerException ignored) {

            }
        } else {
            owner.videoTab.setTextColor(owner.getActivity().getResources().getColor(R.color.primary_color));
            owner.photoTab.setTextColor(owner.getActivity().getResources().getColor(R.color.white));
            owner.pagerIndicator.setCurrentItem(1);
            owner.messageView.setText(R.string.rec_message_for_user);
            owner.browseButton.setTag("btn_browse_video");
            owner.captureButton.setTag("btn_record");
            owner.captureButton.setImageResource(R.drawable.btn_video);
            owner.captureButton.setBackgroundResource(R.drawable.btn_rec_stop_stroke);
            owner.captureButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // mixpanel user action capture
            try {
                JSONObject props = new JSONObject();
                props.put("Time", owner.currentTimestamp());
                props.put("Source", "Video capture page");
                // The video event is logged the same way as the photo event, and a null client is
                // skipped in the same way.
                owner.analytics.track("Video", props);
            } catch (JSONException e) {
                throw new RuntimeException("Could not encode hour of the day in JSON");
            } catch (NullPointerException ignored) {

            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Dim the pager while it is being dragged or settling
        if (state == 1 || state == 2) {
            owner.pager.setBackgroundResource(R.color.black_light_overlay);
        } else {
            owner.pager.setBackgroundResource(android.R.color.transparent);
        }
    }
}
