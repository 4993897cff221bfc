/*
 * Drives a camera screen for one item's photo: a live preview, capture or gallery pick, then a
 * review overlay where the image is saved or discarded. The hosting MoveActivity supplies the
 * camera and receives the saved paths. Helper classes in this package share its package-private
 * state: PictureSaveCallback and ChosenImageSaver set mediaPath and captureMode and call
 * showReview, PreviewStarter starts the preview and applies the flash, and ChooseFailureNotifier
 * reloads the camera. The camera is reattached on each onResume, and onPause tears down any open
 * review.
 */
package com.norlaria.snapnmove.additem;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.norlaria.snapnmove.MoveActivity;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.media.chooser.ChooserListener;
import com.norlaria.snapnmove.media.chooser.ChosenFile;
import com.norlaria.snapnmove.media.chooser.ImageChooser;
import com.norlaria.snapnmove.media.chooser.ImagePaths;
import com.norlaria.snapnmove.util.FontManager;
import com.norlaria.snapnmove.widget.picture.CameraPreview;
import com.rey.material.widget.ImageButton;

/**
 * Every clickable view shares this listener, and onClick dispatches on the view's tag string, so
 * each tag set in onCreateView and showReview must match a branch there.
 */
public class PictureFragment extends Fragment implements View.OnClickListener, ChooserListener {

    private CameraPreview preview;
    private ViewGroup previewContainer;
    private ViewGroup inclusionLayout;
    View captureWrapper;
    /**
     * Empty unless the arguments carry item_id. It forms the photo file name, so an empty id gives
     * MVZ-IMG_.jpg.
     */
    String itemId = "";
    /**
     * Supplied by the hosting activity through attachCamera and used directly by PreviewStarter
     * and PictureSaveCallback.
     */
    Camera camera;
    /**
     * Path of the image under review. It is saved across recreation so a late picker result can
     * rebuild the chooser.
     */
    String mediaPath;
    /**
     * Either "capture" or "gallery". showReview loads the image into the review view only in
     * gallery mode.
     */
    String captureMode = "capture";
    private int chooserType;
    private ImageChooser chooser;
    private TextView messageView;
    private ImageView flashIcon;
    private ViewGroup outerWrapper;
    private View progressBar;
    private LayoutInflater inflater;
    private View headerView;
    // "0" = auto, "1" = on, anything else = off
    public static String flashMode = "0";

    public void setChooserType(int chooserType) {
        this.chooserType = chooserType;
    }

    /**
     * false hides the outer wrapper and shows the progress bar, and true does the reverse.
     * browseImage passes false before launching the picker, and reloadCamera passes true.
     */
    private void setLoading(Boolean loading) {
        if (!loading) {
            if (outerWrapper != null) outerWrapper.setVisibility(View.GONE);
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        } else {
            if (outerWrapper != null) outerWrapper.setVisibility(View.VISIBLE);
            if (progressBar != null) progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Launches the picker with request code 291, a code onActivityResult accepts. Whatever choose
     * returns is kept in mediaPath for recreateChooser. A launch failure goes through
     * onChooseFailed, which reloads the camera and warns.
     */
    private void browseImage() {
        setLoading(false);
        chooserType = 291;
        chooser = new ImageChooser(this, 291, "norlaria/photos", false);
        chooser.setChooserListener(this);
        try {
            mediaPath = chooser.choose();
        } catch (Exception e) {
            e.printStackTrace();
            onChooseFailed(String.valueOf(e.getMessage()));
        }
    }

    /**
     * Both camera callbacks are built once per fragment and handed to camera.takePicture in
     * onClick.
     */
    Camera.ShutterCallback shutterCallback = new ShutterSoundCallback(this);

    private Camera.PictureCallback pictureCallback = new PictureSaveCallback(this);

    /**
     * Used when a picker result reaches a recreated fragment. It rebuilds the chooser from the
     * restored chooserType and mediaPath before submit is called.
     */
    private void recreateChooser() {
        chooser = new ImageChooser(this, chooserType, "norlaria/photos", false);
        chooser.setChooserListener(this);
        chooser.reinitialize(mediaPath);
    }

    /**
     * Applies flashMode to the camera and the icon only while MoveActivity.hasFlash is true;
     * otherwise nothing changes. The icon's position tag mirrors flashMode so onClick can cycle
     * from it.
     */
    final void updateFlash() {
        try {
            // When hasFlash is false, the icon keeps its current visibility, which attachCamera
            // has set to INVISIBLE.
            if (MoveActivity.hasFlash) {
                Camera.Parameters parameters = camera.getParameters();
                if (flashMode.equalsIgnoreCase("0")) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    flashIcon.setImageResource(R.drawable.ic_flash);
                } else if (flashMode.equalsIgnoreCase("1")) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    flashIcon.setImageResource(R.drawable.ic_flash_on);
                } else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    flashIcon.setImageResource(R.drawable.ic_flash_off);
                }
                camera.setParameters(parameters);
                camera.startPreview();
                // Written after the change so the next tap cycles from the mode now shown: tag "1"
                // makes onClick pick "2", which lands here as the off icon.
                flashIcon.setTag(R.string.position,flashMode);
                flashIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the approval overlay into inclusionLayout over the preview and hides the header.
     * Each call adds another overlay, and btn_close and onPause remove them all.
     */
    final void showReview() {
        View reviewLayout = inflater.inflate(R.layout.include_picture_approval_without_inputs,null);
        View approvalWrapper = reviewLayout.findViewById(R.id.outer_wrapper_approval);
        inclusionLayout.addView(reviewLayout);
        // "no_action" matches no onClick branch, so taps on the overlay do nothing and are not
        // passed to the controls behind it.
        approvalWrapper.setTag("no_action");
        approvalWrapper.setClickable(true);
        approvalWrapper.setOnClickListener(this);
        headerView.setVisibility(View.GONE);
        View saveButton = reviewLayout.findViewById(R.id.btn_save);
        View discardButton = reviewLayout.findViewById(R.id.btn_close);
        // Only a gallery pick loads mediaPath into the review image. In capture mode that view
        // keeps its layout visibility.
        if (captureMode.trim().equalsIgnoreCase("gallery")) {
            ImageView reviewView = (ImageView) reviewLayout.findViewById(R.id.picture_review_img);
            reviewView.setVisibility(View.VISIBLE);
            reviewView.setTag("no_action");
            reviewView.setOnClickListener(this);
            // ImageLoader takes a URI, so the path gets a file scheme prefix. RGB_565 and
            // in-sample scaling reduce memory, and EXIF orientation is honoured.
            ImageLoader.getInstance().displayImage("file:///" + mediaPath, reviewView,
                    new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .considerExifParams(true)
                    .build());
        }
        saveButton.setOnClickListener(this);
        saveButton.setTag("btn_save");
        discardButton.setOnClickListener(this);
        discardButton.setTag("btn_close");
    }

    private void removePreview() {
        if (previewContainer != null) {
            previewContainer.removeView(preview);
        }
    }

    /**
     * Called on each resume and after a failed pick. It asks the activity for its camera and
     * reattaches it.
     */
    public void reloadCamera() {
        setLoading(true);
        attachCamera(((MoveActivity)getActivity()).getCamera());
    }

    /**
     * A null camera changes nothing. The preview view is created and added only once, until
     * clearPreview drops it. Starting the preview is posted to the view's queue, so it runs on a
     * later UI-thread pass.
     */
    private void attachCamera(Camera camera) {
        if (camera != null) {
            this.camera = camera;
            if (preview == null) {
                preview = new CameraPreview(getActivity(),this.camera);
                previewContainer.addView(preview);
            }
            // Hidden until PreviewStarter calls updateFlash, which shows it only when the device
            // has a flash.
            flashIcon.setVisibility(View.INVISIBLE);
            preview.post(new PreviewStarter(this));
        }
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    /**
     * The next attachCamera then builds and adds a new CameraPreview.
     */
    public void clearPreview() {
        removePreview();
        preview = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            itemId = args.getString("item_id","");
        }
        // A picker result that reaches a recreated fragment rebuilds its chooser from these.
        if (savedInstanceState != null) {
            chooserType = savedInstanceState.getInt("chooser_type");
            mediaPath = savedInstanceState.getString("media_path");
        }
    }

    /**
     * Only successful results with request code 291 or 294 continue. If the fragment was recreated
     * while the picker was open, the chooser is rebuilt first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            if ((requestCode == 291) || (requestCode == 294)) {
                if (chooser == null) recreateChooser();
                chooser.submit(requestCode, intent);
            }
        }
    }

    @Override
    public void onImageChosen(final ChosenFile chosenFile) {
        getActivity().runOnUiThread(new ChosenImageSaver(this, chosenFile));
    }

    @Override
    public void onClick(View v) {
        try {
            // A view with no tag throws NullPointerException here; the catch at the end swallows
            // it, so untagged views do nothing.
            String tag = v.getTag().toString().toLowerCase().trim();
            if (tag.equals("btn_save")) {
                try {
                    // Makes two copies from mediaPath. If the compressed copy comes back null, the
                    // plain copy is used for both. Any exception skips the save, leaves the screen
                    // open and says so.
                    String plainPath = ImagePaths.createScaledCopy(mediaPath, "small");
                    String compressedPath = ImagePaths.createCompressedCopy(mediaPath, 1, "medium");
                    if (compressedPath == null) compressedPath = plainPath;
                    ((MoveActivity) getActivity()).setMoverName(plainPath);
                    ((MoveActivity) getActivity()).setCurrentUrl(compressedPath);
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.er_notification, Toast.LENGTH_SHORT).show();
                }
            } else if (tag.equals("btn_close")) {
                // Discarding removes the overlay and restarts the preview. mediaPath still holds
                // the discarded path.
                inclusionLayout.removeAllViews();
                camera.startPreview();
                captureWrapper.setVisibility(View.VISIBLE);
                headerView.setVisibility(View.VISIBLE);
                if (MoveActivity.hasFlash)
                    flashIcon.setVisibility(View.VISIBLE);
            } else if (tag.equals("btn_capture_image")) {
                try {
                    // The controls stay hidden during capture and review; btn_close and onPause
                    // show them again, as does a capture that fails to start.
                    captureWrapper.setVisibility(View.GONE);
                    flashIcon.setVisibility(View.GONE);
                    messageView.setVisibility(View.GONE);
                    // shutterCallback plays a sound, and pictureCallback receives the JPEG, writes
                    // it and opens the review.
                    camera.takePicture(shutterCallback, null, pictureCallback);
                } catch (Exception e) {
                    captureWrapper.setVisibility(View.VISIBLE);
                    if (MoveActivity.hasFlash) flashIcon.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity().getApplicationContext(), R.string.er_notification, Toast.LENGTH_SHORT).show();
                }
            } else if (tag.equals("btn_browse_image")) {
                try {
                    browseImage();
                } catch (Exception e) {
                }
            } else if (tag.equals("btn_cancel")) {
                getActivity().onBackPressed();
            } else if (tag.equals("btn_back")) {
                try {
                    getActivity().onBackPressed();
                } catch (Exception e) {
                }
            } else if (tag.equals("btn_done")) {
                getActivity().onBackPressed();
            } else {
                // The flash icon is matched by id because its tag is btn_icon_flash. The current
                // mode is read from its second tag, keyed by R.string.position.
                if(v.getId() == (flashIcon.getId())) {
                    // cycle auto -> on -> off -> auto
                    String position = v.getTag(R.string.position).toString().trim();
                    if (position.equalsIgnoreCase("0")) {
                        flashMode = "1";
                    } else if (position.equalsIgnoreCase("1")) {
                        flashMode = "2";
                    } else {
                        flashMode = "0";
                    }
                    updateFlash();
                }else if(tag.equalsIgnoreCase("btn_gallery")){
                    ((MoveActivity)getActivity()).exitToLaunch();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each control is given the tag string onClick dispatches on. The flash icon carries two
        // tags: its name and the current mode.
        View layout = inflater.inflate(R.layout.fragment_item_picture, container, false);
        this.inflater = inflater;
        if (layout != null) {
            inclusionLayout = (ViewGroup) layout.findViewById(R.id.inclusion_layout);
            inclusionLayout.setTag("no_action");
            headerView = layout.findViewById(R.id.capture_header_container);
            FontManager manager = new FontManager(getActivity().getApplicationContext());
            captureWrapper = layout.findViewById(R.id.btn_capture_wrapper);
            flashIcon = (ImageView) layout.findViewById(R.id.icon_flash);
            outerWrapper = (ViewGroup) layout.findViewById(R.id.outer_wrapper);
            messageView = manager.styleTextView(layout.findViewById(R.id.snap_message_for_user), false);
            progressBar = layout.findViewById(R.id.progress_bar_loader);
            TextView cancelButton = manager.styleTextView(layout.findViewById(R.id.btn_cancel), false);
            ImageView captureButton = (ImageView) layout.findViewById(R.id.btn_capture_photo);
            ImageButton fetchButton = (ImageButton) layout.findViewById(R.id.btn_browse_photo);
            previewContainer = (ViewGroup) layout.findViewById(R.id.preview_container);
            cancelButton.setOnClickListener(this);
            cancelButton.setTag("btn_cancel");
            fetchButton.setOnClickListener(this);
            fetchButton.setTag("btn_browse_image");
            captureButton.setOnClickListener(this);
            captureButton.setTag("btn_capture_image");
            flashIcon.setOnClickListener(this);
            flashIcon.setTag("btn_icon_flash");
            flashIcon.setTag(R.string.position,flashMode);
        }
        return layout;
    }

    @Override
    public void onDestroy() {
        // Only stops the preview. A stopPreview error is logged, so super.onDestroy still runs.
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("chooser_type", chooserType);
        outState.putString("media_path", mediaPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // Drops any open review and restores the controls, so returning shows the live camera
        // again. mediaPath is not cleared.
        inclusionLayout.removeAllViews();
        captureWrapper.setVisibility(View.VISIBLE);
        headerView.setVisibility(View.VISIBLE);
        if (MoveActivity.hasFlash) flashIcon.setVisibility(View.VISIBLE);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadCamera();
    }

    @Override
    public void onChooseFailed(String message) {
        try {
            getActivity().runOnUiThread(new ChooseFailureNotifier(this));
        } catch (Exception e) {
            try {
                Toast.makeText(getActivity().getApplicationContext(), R.string.wng_unable_to_choose_picture, Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                Log.d("VIDEO_ERROR", "88");
            }
        }
    }
}
