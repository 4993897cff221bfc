/*
 * Hosts the photo and video capture screen, where a two-page pager picks the mode and the static
 * LaunchActivity.pendingChooserType (0 for photo, any other value for video) decides whether a
 * capture, path, result or animation call goes to photoChooser or videoChooser. The camera belongs
 * to LaunchActivity: this fragment fetches it, wraps it in a preview view, starts or stops its
 * preview, and hands it back through setCamera. Buttons are dispatched by view tag, so the tags
 * set in onCreateView and by CapturePageChangeListener decide what a click does. switchPreview
 * plays slide animations whose start offset of 1 marks the slide-out direction, and onAnimationEnd
 * reads that offset to show the approval or review screen.
 */
package com.norlaria.snapnmove.address;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.norlaria.snapnmove.LaunchActivity;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.common.ValueCheck;
import com.norlaria.snapnmove.util.FontManager;
import com.norlaria.snapnmove.util.PrefsUtil;
import com.norlaria.snapnmove.widget.CapturePager;
import com.norlaria.snapnmove.widget.MultiViewPager;
import com.norlaria.snapnmove.widget.picture.CaptureCameraPreview;
import com.norlaria.snapnmove.widget.picture.PictureChooserView;
import com.norlaria.snapnmove.widget.picture.VideoRecorderView;
import com.rey.material.widget.ImageButton;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptureFragment extends Fragment implements
        View.OnTouchListener, View.OnClickListener, Animation.AnimationListener {
    private View footerWrapper;

    /**
     * The camera preview.
     */
    private CaptureCameraPreview cameraPreview;

    /**
     * The container that will show the photo preview.
     */
    private ViewGroup previewContainer;

    /**
     * The button that takes the picture.
     */
    ImageView captureButton;

    ImageButton browseButton;

    /**
     * The button to cancel.
     */
    private TextView actionButton;

    private InputMethodManager inputMethodManager;

    CapturePager pager;

    MultiViewPager pagerIndicator;

    FontManager fontManager;

    TextView messageView;

    PictureChooserView photoChooser;

    VideoRecorderView videoChooser;

    LayoutInflater inflater;

    TextView photoTab;

    TextView videoTab;

    public static String active = "0";

    public static Boolean cameraReleased = false;

    MixpanelAPI analytics;

    /**
     * Fields are not zero-padded, HOUR_OF_DAY runs 0 to 23, and AM_PM is the Calendar constant 0
     * or 1. For example, 9:05:03 in the evening gives "21:5:3 - 1".
     */
    final String currentTimestamp() {
        final Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY) + ":"
                + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND) +
                " - " + calendar.get(Calendar.AM_PM);
    }

    /**
     * Removes the preview of the camera.
     */
    private void removeCameraPreview() {
        if (previewContainer != null) {
            previewContainer.removeView(cameraPreview);
        }
    }

    /**
     * Adds a preview of the camera.
     */
    public void addCameraPreview() {
        Camera camera = ((LaunchActivity) getActivity()).getCamera();

        // A preview is built only when none exists and the activity has a camera, so releaseCamera
        // must null the field before a fresh preview can be added. previewContainer must already
        // be set by onCreateView.
        if (cameraPreview == null && camera != null) {
            cameraPreview = new CaptureCameraPreview(getActivity(), camera);
            previewContainer.addView(cameraPreview);

            // Posting queues the refresh on the UI thread, so it runs after this call returns and
            // the new preview is already in the container.
            cameraPreview.post(new PageRefresher(this));

            ((LaunchActivity) getActivity()).setCameraPreview(cameraPreview);
        }
    }

    public void setChooserType(int chooserType) {
        // The same mode check is used by setMediaPath, with 0 going to the photo chooser and every
        // other value going to the video chooser.
        if (LaunchActivity.pendingChooserType == 0){
            photoChooser.setChooserType(chooserType);
        } else {
            videoChooser.setChooserType(chooserType);
        }
    }


    public void setCaptureEnabled(Boolean isEnabled) {
        if (isEnabled) {
            captureButton.setClickable(true);
        } else {
            captureButton.setClickable(false);
        }
    }

    /**
     * When isPreviewing is true, the message and footer slide back in with offset 0. When it is
     * false, they slide out with offset 1. reloadCamera gates starting or stopping the camera
     * preview and storing the camera back on the activity. cancelCapture passes false, so the
     * camera is not touched there.
     */
    public void switchPreview(Boolean isPreviewing, Boolean reloadCamera) {
        Camera camera = ((LaunchActivity) getActivity()).getCamera();
        if (isPreviewing) {
            if (reloadCamera) {
                camera.startPreview();
            }
            updateDoneButton();
            Animation messageSlideIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                    R.anim.slide_up_capture_reverse);
            messageSlideIn.setFillAfter(false);
            // Only the message animation gets this listener, so onAnimationEnd fires once per
            // switch rather than once per sliding view.
            messageSlideIn.setAnimationListener(this);
            messageView.startAnimation(messageSlideIn);


            Animation footerSlideIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                    R.anim.slide_down_capture_reverse);
            footerSlideIn.setFillAfter(false);
            footerWrapper.startAnimation(footerSlideIn);

        } else {
            if (reloadCamera) {
                camera.stopPreview();
            }
            Animation messageSlideOut = AnimationUtils.loadAnimation(
                    getActivity().getApplicationContext(), R.anim.slide_up_capture);
            messageSlideOut.setFillAfter(false);
            // A 1 ms offset makes no visible delay, but it tags this animation as a slide-out for
            // onAnimationEnd.
            messageSlideOut.setStartOffset(1);
            messageView.startAnimation(messageSlideOut);
            Animation footerSlideOut = AnimationUtils.loadAnimation(
                    getActivity().getApplicationContext(), R.anim.slide_down_capture);
            footerSlideOut.setFillAfter(false);
            footerSlideOut.setStartOffset(1);
            // The listener goes on the message animation here too, which keeps a single end
            // callback per switch.
            messageSlideOut.setAnimationListener(this);
            footerWrapper.startAnimation(footerSlideOut);
        }
        if (reloadCamera) {
            ((LaunchActivity) getActivity()).setCamera(camera);
        }
    }

    public void setMediaPath(String filePath) {
        if (LaunchActivity.pendingChooserType == 0){
            photoChooser.setFilePath(filePath);
        } else {
            videoChooser.setFilePath(filePath);
        }
    }

    /**
     * Searches through the photo chooser whatever the current mode is.
     */
    public ArrayList findPlaces(String query) {
        return photoChooser.searchItems(query);
    }

    public void cancelCapture() {
        // Stop recording
        if (videoChooser != null) {
            videoChooser.cancelRecording();
            if (LaunchActivity.pendingChooserType == 1) {
                // Clear review of video
                videoChooser.clearReview();
                // Switch back to viewfinder
                switchPreview(true, false);
            }
        }
        // Clear image preview views
        if (photoChooser != null && LaunchActivity.pendingChooserType == 0) {
            photoChooser.clearPreviewViews();
            // Switch back to viewfinder
            switchPreview(true, false);
        }
        enablePaging();
    }

    public void releaseCamera() {
        // Remove references to camera
        removeCameraPreview();
        // Nulling the field is what allows a later addCameraPreview to build a new preview.
        cameraPreview = null;
    }

    public void setRecordingState(String state){
        // Matching ignores case, and any string other than "start" or "stop" leaves the icon as it
        // is.
        if (state.equalsIgnoreCase("start")) {
            captureButton.setImageResource(R.drawable.ic_action_av_stop);
        } else if (state.equalsIgnoreCase("stop")) {
            captureButton.setImageResource(R.drawable.btn_video);
        }
    }

    public void enablePaging(){
        pager.setPagingEnabled(true);
    }

    public void disablePaging(){
        pager.setPagingEnabled(false);
    }

    public void stopCameraAndExit() {
        // Stop the camera preview
        Camera camera = ((LaunchActivity) getActivity()).getCamera();

        // Only the preview is stopped, and the camera is stored back on the activity before the
        // gallery is shown.
        if (camera != null) {
            camera.stopPreview();
            ((LaunchActivity) getActivity()).setCamera(camera);
        }

        // An exception while switching to the gallery is swallowed, and cameraReleased then keeps
        // its previous value.
        try {
            ((LaunchActivity) getActivity()).showGalleryFragment();
            cameraReleased = false;
        } catch (Exception ignored) {
        }
    }

    /**
     * A missing or non-numeric count counts as 0. Any media turns Cancel into Done; e.g. 0 images
     * and 2 videos give Done.
     */
    public void updateDoneButton(){
        int imageCount = 0, videoCount = 0;
        // Both parses share one try, so if image_count fails to parse, video_count is never read
        // and stays 0.
        try {
            imageCount = Integer.parseInt(PrefsUtil.getPreference("image_count",
                    getActivity().getApplicationContext()));
            videoCount = Integer.parseInt(PrefsUtil.getPreference("video_count",
                    getActivity().getApplicationContext()));
        } catch (NumberFormatException ignored) {
        }

        // The label is reset to Cancel first so that a total dropping back to zero reverts it. The
        // tag, not the text, is what onClick dispatches on.
        actionButton.setText(R.string.lab_cancel);
        actionButton.setTag("btn_cancel");
        if ((imageCount + videoCount) > 0){
            actionButton.setText(R.string.lab_done);
            actionButton.setTag("btn_done");
        }
    }

    public void resetVideoChooser() {
        if (videoChooser != null) {
            videoChooser.deleteTempFiles();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Loading indicators are cleared for every result, including cancelled ones, before any OK
        // result is routed.
        if (videoChooser != null) {
            videoChooser.setProgressVisible(false);
        }
        if (photoChooser != null) {
            photoChooser.setLoading(false);
        }
        // Request codes 291 and 294 go to the photo chooser, and 292 and 295 go to the video
        // chooser. Any other code or a non-OK result is ignored.
        if (resultCode == Activity.RESULT_OK && (requestCode == 291 || requestCode == 294)) {
            photoChooser.onChooserResult(requestCode, data);
        }
        if (resultCode == Activity.RESULT_OK && (requestCode == 292 || requestCode == 295)) {
           videoChooser.onChooserResult(requestCode, data);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // An offset of 1 means a slide-out from switchPreview(false, …) has ended, so the current
        // mode's approval or review screen appears and the chrome hides. Any other offset is a
        // finished slide-in, which restores the message, the footer, and the browse and action
        // buttons hidden when recording starts.
        if (animation.getStartOffset() == 1) {
            if (LaunchActivity.pendingChooserType == 0) {
                photoChooser.showPictureApproval();
            } else {
                videoChooser.showReview();
            }
            messageView.setVisibility(View.GONE);
            footerWrapper.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            footerWrapper.setVisibility(View.VISIBLE);
            browseButton.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onClick(View v) {
        // The tag is lowercased and trimmed, then mapped to an action code. An unmatched tag keeps
        // -1 and does nothing. Any exception, including one from a view with no tag, is swallowed.
        try {
            int action = -1;
            String buttonTag = v.getTag().toString().toLowerCase().trim();
            switch (buttonTag) {
                case "btn_capture_image": {
                    action = 2;
                    break;
                }
                case "btn_record": {
                    action = 3;
                    break;
                }
                case "btn_cancel": {
                    action = 0;
                    break;
                }
                case "btn_done": {
                    action = 1;
                    break;
                }
                case "btn_browse_image": {
                    action = 4;
                    break;
                }
                case "btn_browse_video": {
                    action = 5;
                    break;
                }
            }
            switch (action) {
                case 0: {
                    getActivity().onBackPressed();
                    break;
                }
                case 1: {
                    stopCameraAndExit();
                    break;
                }
                case 2: {
                    // Paging is locked before capturing so the mode can't be swiped mid-capture,
                    // and cancelCapture unlocks it again.
                    pager.setPagingEnabled(false);
                    photoChooser.takePicture();
                    break;
                }
                case 3: {
                    // Recording also hides the browse and action buttons, and the next slide-in in
                    // onAnimationEnd shows them again.
                    pager.setPagingEnabled(false);
                    // Hide action button and browse button
                    browseButton.setVisibility(View.GONE);
                    actionButton.setVisibility(View.GONE);
                    videoChooser.toggleRecording();
                    break;
                }
                case 4: {
                    photoChooser.startBrowse();
                    break;
                }
                case 5: {
                    videoChooser.openGallery();
                    break;
                }
            }
        }
        catch (Exception ignored){

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = ((LaunchActivity) getActivity()).getMixpanel();
        // The home_page_back_button_index preference is seeded to "0.5" whenever
        // ValueCheck.isBlankOrBelow(value, 0.5) holds for the stored value.
        if (isAdded()) {
            String backIndex = PrefsUtil.getPreference("home_page_back_button_index", getActivity().getApplicationContext());
            if (ValueCheck.isBlankOrBelow(backIndex, 0.5)) {
                PrefsUtil.putPreference("home_page_back_button_index", "0.5",
                        getActivity().getApplicationContext());
            }
        }
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animator;
        // On the first transition after isDrawerEnabled is cleared, a zero-length fade makes the
        // fragment appear at once. The flag is then set, so later transitions use the default
        // animator.
        if (!LaunchActivity.isDrawerEnabled) {
            animator = AnimatorInflater.loadAnimator(getActivity(), android.R.animator.fade_in);
            animator.setDuration(0);
            LaunchActivity.isDrawerEnabled = true;
        } else {
            animator = super.onCreateAnimator(transit, enter, nextAnim);
        }
        return animator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_capture, container, false);
        this.inflater = inflater;
        previewContainer = (ViewGroup) v.findViewById(R.id.preview_container);

        footerWrapper = v.findViewById(R.id.footer_button_wrapper);

        fontManager = new FontManager(getActivity().getApplicationContext());

        messageView = fontManager.styleTextView(v.findViewById(R.id.snap_message_for_user), false);

        pager = (CapturePager) v.findViewById(R.id.pager);
        pagerIndicator = (MultiViewPager) v.findViewById(R.id.pager_indicator);
        // Both adapters receive this fragment, so their pages can reach its fields.
        final PreviewPagerAdapter adapter = new PreviewPagerAdapter(this);
        pager.setAdapter(adapter);
        final IndicatorPagerAdapter indicatorAdapter = new IndicatorPagerAdapter(this);
        pagerIndicator.setAdapter(indicatorAdapter);

        // Space between pages
        pager.setPageMargin(5);

        // Style the action button
        actionButton = fontManager.styleTextView(v.findViewById(R.id.btn_cancel), false);

        captureButton = (ImageView) v.findViewById(R.id.btn_capture_photo);

        browseButton = (ImageButton) v.findViewById(R.id.btn_browse_photo);

        browseButton.setOnClickListener(this);
        browseButton.setTag("btn_browse_image");

        captureButton.setOnClickListener(this);
        captureButton.setTag("btn_capture_image");

        // Set correct display based on pendingChooserType
        if (LaunchActivity.pendingChooserType == 1) {
            // Reopening in video mode repeats the video branch of CapturePageChangeListener by
            // hand, because the page listener is attached only at the end and these setCurrentItem
            // calls do not reach it.
            pager.setCurrentItem(1);
            pagerIndicator.setCurrentItem(1);
            captureButton.setBackgroundResource(0);
            captureButton.setImageResource(R.drawable.btn_video);
            browseButton.setTag("btn_browse_video");
            captureButton.setTag("btn_record");
            captureButton.setBackgroundResource(R.drawable.btn_rec_stop_stroke);
            captureButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            messageView.setText(R.string.rec_message_for_user);
            // mixpanel user action capture
            try {
                JSONObject props = new JSONObject();
                props.put("Time", currentTimestamp());
                props.put("Source", "Video capture page");
                // A null analytics client is tolerated through the NullPointerException catch,
                // while a JSON error is rethrown as unchecked.
                analytics.track("Video", props);
            } catch (JSONException e) {
                throw new RuntimeException("Could not encode hour of the day in JSON");
            } catch (NullPointerException ignored) {

            }
        } else {
            // mixpanel user action capture
            try {
                JSONObject props = new JSONObject();
                props.put("Time", currentTimestamp());
                props.put("Source", "Photo capture page");
                analytics.track("Photo", props);
            } catch (JSONException e) {
                throw new RuntimeException("Could not encode hour of the day in JSON");
            } catch (NullPointerException ignored) {

            }
        }

        // The choosers are created only after the mode block, so nothing above this point may use
        // photoChooser or videoChooser.
        photoChooser = new PictureChooserView(getActivity());
        videoChooser = new VideoRecorderView(getActivity());
        previewContainer = (ViewGroup) v.findViewById(R.id.preview_container);
        actionButton.setOnClickListener(this);
        actionButton.setTag("btn_cancel");
        // Attaching the listener last keeps the initial page jump from firing its handlers.
        final CapturePageChangeListener pageChangeListener = new CapturePageChangeListener(this);
        pager.setOnPageChangeListener(pageChangeListener);
        // This needs previewContainer from above, and it adds nothing if the activity has no
        // camera yet.
        addCameraPreview();
        return v;
    }

    @Override
    public void onDestroy() {
        // Clearing the static flag here keeps it from outliving this fragment.
        cameraReleased = false;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Camera camera = ((LaunchActivity) getActivity()).getCamera();

        // Stop the camera preview
        if (camera != null) {
            // Pausing only stops the preview and hands the camera back to the activity.
            camera.stopPreview();
            ((LaunchActivity) getActivity()).setCamera(camera);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hide the keyboard
        try {
            // The catch tolerates a null input manager or a null messageView.
            inputMethodManager.hideSoftInputFromWindow(messageView.getWindowToken(), 0);
        } catch (NullPointerException ignored) {

        }
        updateDoneButton();
        // Enable paging if photo preview is not showing
        if (LaunchActivity.pendingChooserType == 0 && ! photoChooser.getApprovalState()){
            pager.setPagingEnabled(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both modes save under the same keys, so only pendingChooserType tells which chooser the
        // saved type and path belong to.
        if (LaunchActivity.pendingChooserType == 0) {
            outState.putInt("chooser_type", photoChooser.chooserType);
            outState.putString("media_path", photoChooser.filePath);
        } else {
            outState.putInt("chooser_type", videoChooser.chooserType);
            outState.putString("media_path", videoChooser.filePath);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false means touches are never consumed here.
        return false;
    }
}
