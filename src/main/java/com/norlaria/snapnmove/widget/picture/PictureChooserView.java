/*
 * Runs the capture-and-approve screen inside LaunchActivity: it takes a picture or imports one
 * from the gallery, then lets the user caption it, set a quantity and options, and save it. A
 * picture arrives through PictureSaveCallback or GalleryFileImporter, which write filePath and
 * source on this view and call captureHost.switchPreview. showPictureApproval builds the approval
 * UI, and the save button moves the file into the original, medium and small size directories,
 * writes metadata into the medium copy and records it in CaptureStore. Caption suggestions come
 * from a cached item list that SearchItemLoader parses into items in the background. The helper
 * classes share this view's package fields, such as camera, store, captureHost and context.
 */
package com.norlaria.snapnmove.widget.picture;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.norlaria.snapnmove.LaunchActivity;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.adapter.AutoCompleteAdapter;
import com.norlaria.snapnmove.address.CaptureFragment;
import com.norlaria.snapnmove.database.CaptureStore;
import com.norlaria.snapnmove.media.chooser.ChooserListener;
import com.norlaria.snapnmove.media.chooser.ChosenFile;
import com.norlaria.snapnmove.media.chooser.ImageChooser;
import com.norlaria.snapnmove.media.chooser.ImagePaths;
import com.norlaria.snapnmove.model.Folder;
import com.norlaria.snapnmove.util.FileUtil;
import com.norlaria.snapnmove.util.FontManager;
import com.norlaria.snapnmove.util.PrefsUtil;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A view that lets the user either take a picture or browse the gallery
 * for an already taken image that they wish to use.
 * <p/>
 * The chosen image can then be previewed, a caption can be added and if
 * desired the quantity of items can be increased or decreased.
 * This view extends RelativeLayout view allowing it to be embedded within
 * its parent activity.
 */
public class PictureChooserView extends RelativeLayout
        implements View.OnClickListener, View.OnFocusChangeListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
        ChooserListener {

    /**
     * Catalogue id of the suggestion chosen for the current picture; "0" means none. onItemClick
     * sets it from the clicked row's position tag, and the save step writes it as "cid".
     */
    private String itemId = "0";
    private View progressBar;
    private AutoCompleteTextView searchBox;
    private InputMethodManager inputMethodManager;
    /**
     * Raw list of Folder entries (id, label, icon) from the cached item list; parseItemList
     * refills it and searchItems reads it.
     */
    private ArrayList items = new ArrayList();
    private TextView captionView;
    private ImageView servicesButton;
    private ImageChooser chooser;
    /**
     * Passed to ImageChooser by createChooser; startBrowse sets it to 291 before browsing.
     */
    public int chooserType;
    private ViewGroup inclusionLayout, headerLayout;
    private TextView qtyView;
    private MixpanelAPI analytics;
    private Switch fitsElevatorsSwitch, disAssemblySwitch;
    private ImageView flashIcon;
    /**
     * Path of the picture awaiting approval. PictureSaveCallback and GalleryFileImporter set it,
     * startBrowse stores what browse returns, and the save step replaces it with the moved
     * original's path.
     */
    public String filePath;
    private OptionsAnimationListener optionsListener;
    /**
     * Fetched from the host in takePicture and startCamera; applyFlashMode, resetPreview and the
     * save step use it without fetching it again.
     */
    Camera camera;
    /**
     * Both camera callbacks are created once per view and reused for every takePicture call.
     */
    Camera.ShutterCallback shutterCallback = new ShutterSoundListener(PictureChooserView.this);
    private Camera.PictureCallback pictureCallback = new PictureSaveCallback(PictureChooserView.this);
    /**
     * Either "capture" or "gallery". It decides whether showPictureApproval loads the file into
     * the review image, and it is stored with the saved row.
     */
    String source = "capture";
    Context context;
    CaptureStore store;
    CaptureFragment captureHost;
    LaunchActivity host;
    /**
     * Options switch row in the approval bar; null until setupApprovalBar runs.
     */
    View optionsRow;

    /**
     * Class Constructor
     *
     * @param context the Host Context
     */
    public PictureChooserView(Context context) {
        super(context);
        // The context must be a LaunchActivity; any other context makes this cast throw.
        host = (LaunchActivity) context;
        captureHost = host.getChooserFragment();
        this.context = context;
        // The store supplies the file indexes used in picture names and receives the saved rows.
        store = new CaptureStore(this.context);
        analytics = host.getMixpanel();
        inputMethodManager = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
        optionsListener = new OptionsAnimationListener(PictureChooserView.this);
        initView();
    }

    /**
     * Load default view while fetching search list data
     */
    protected void initView() {
        // Inflates the capture layout into this view; inclusionLayout later receives the approval
        // screen and headerLayout the approval bar.
        inflate(getContext(), R.layout.fragment_capture_picture, this);
        inclusionLayout = (ViewGroup) findViewById(R.id.inclusion_layout);
        // Taps on views tagged "no_action" move focus to the caption in onClick.
        inclusionLayout.setTag("no_action");
        headerLayout = (ViewGroup) findViewById(R.id.header_inclusion_layout);
        flashIcon = (ImageView) findViewById(R.id.icon_flash);
        progressBar = findViewById(R.id.progress_bar_loader);
        flashIcon.setOnClickListener(this);
        flashIcon.setTag("btn_icon_flash");
        // The position tag holds the flash mode code that onClick advances on each tap.
        flashIcon.setTag(R.string.position, CaptureFragment.active);
        // Items load on the thread pool, and AsyncTask runs onPostExecute on the UI thread, which
        // calls parseItemList; until then searchItems returns an empty list.
        new SearchItemLoader(PictureChooserView.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Parse the cached items list
     *
     * @param items must be a String JSON object
     */
    final void parseItemList(String items) {
        // Expects {"items": {key: {"d": label, "id": id, "i": icon url}}}. The list is cleared
        // first, so input without an "items" object leaves it empty. An entry that isn't an object
        // or lacks any of the three fields is logged and skipped, and all values are trimmed.
        try {
            this.items.clear();
            JSONObject result = new JSONObject(items);
            JSONObject rawItems = result.getJSONObject("items");
            // loop through result object and add to list
            Iterator<String> iter = rawItems.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    JSONObject rawItem = rawItems.getJSONObject(key);
                    Folder item = new Folder();
                    try {
                        String title = rawItem.getString("d").trim();
                        String id = rawItem.getString("id").trim();
                        String iconUrl = rawItem.getString("i").trim();
                        // skip the item with id 151
                        if (!id.equalsIgnoreCase("151")) {
                            item.setId(id);
                            item.setLabel(title);
                            item.setIcon(iconUrl);
                            this.items.add(item);
                        }
                    } catch (JSONException ex) {
                        Log.d("inventory_api", "Cannot process JSON results", ex);
                    }
                } catch (JSONException ex) {
                    Log.d("inventory_api", "Cannot process JSON results", ex);
                }
            }
        } catch (JSONException ex) {
            Log.e("inventory_api", "Cannot process JSON results", ex);
        }
    }

    /**
     * Setup the image chooser
     */
    private void createChooser() {
        // Registers this view as listener and passes the current filePath, so handleResult reports
        // its outcome through the ChooserListener methods below.
        chooser = new ImageChooser(captureHost, chooserType, "norlaria/photos", false);
        chooser.setChooserListener(this);
        chooser.setFilePath(filePath);
    }

    /**
     * Get the current quantity value
     *
     * @return int the current quantity (1 by default)
     */
    private int getCurrentQty() {
        // Falls back to 1 when the quantity view doesn't exist yet or its text isn't an integer,
        // e.g. "" or "2x".
        int qty = 1;
        // fetch the quantity from view.
        if (qtyView != null) {
            try {
                qty = Integer.parseInt(qtyView.getText().toString().trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return qty;
    }

    /**
     * Apply the current flash mode to the camera viewfinder
     */
    private void applyFlashMode() {
        try {
            // Flash is applied only while LaunchActivity.hasFlash; otherwise the camera
            // is untouched and the icon stays as it was. Any exception, such as a null camera, is
            // printed and swallowed.
            if (LaunchActivity.hasFlash) {
                Camera.Parameters params = camera.getParameters();
                // Mode codes are "0" auto, "1" on and any other value off; they match the cycle
                // onClick steps through.
                if (CaptureFragment.active.equalsIgnoreCase("0")) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    flashIcon.setImageResource(R.drawable.ic_flash);
                } else if (CaptureFragment.active.equalsIgnoreCase("1")) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    flashIcon.setImageResource(R.drawable.ic_flash_on);
                } else {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    flashIcon.setImageResource(R.drawable.ic_flash_off);
                }
                camera.setParameters(params);
                camera.startPreview();
                // Keeps the icon tag in step with the mode just applied, since onClick reads the
                // tag to pick the next mode.
                flashIcon.setTag(R.string.position, CaptureFragment.active);
                flashIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the header approval bar which allows inputting
     * an item description and adding additional options
     * such as disassembly/assembly availability.
     */
    private void setupApprovalBar() {
        FontManager styler = new FontManager(context);
        // Inflated into headerLayout. captionView, searchBox, optionsRow and both switches stay
        // null until this runs, which is why onClick and the listeners check searchBox,
        // captionView and optionsRow for null.
        inflate(getContext(),
                R.layout.include_action_bar_approval, headerLayout);
        this.captionView = styler.styleTextView(
                findViewById(R.id.label_caption), false);
        styler.styleTextView(findViewById(R.id.label_dis_assembly), false);
        styler.styleTextView(findViewById(R.id.label_fits_elevators), false);
        this.optionsRow = findViewById(R.id.ab_approval_option_row);
        this.searchBox = styler.styleAutoCompleteView(
                findViewById(R.id.search_box), false);
        this.fitsElevatorsSwitch = (Switch) findViewById(R.id.option_fits_elevators);
        this.disAssemblySwitch = (Switch) findViewById(R.id.option_dis_assembly);
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(context,
                R.layout.auto_complete_caption_list_item, captureHost);
        searchBox.setAdapter(adapter);
        // This view handles suggestion picks, the Done key and focus loss; each path hides the
        // keyboard and the drop-down.
        searchBox.setOnItemClickListener(PictureChooserView.this);
        searchBox.setOnEditorActionListener(PictureChooserView.this);
        searchBox.setOnFocusChangeListener(PictureChooserView.this);
        servicesButton = (ImageView) findViewById(R.id.btn_show_service_options);
        // The "btn_options" tag routes taps to the options toggle in onClick.
        servicesButton.setTag("btn_options");
        servicesButton.setOnClickListener(PictureChooserView.this);
        searchBox.setDropDownBackgroundResource(R.color.black_overlay);
    }

    /**
     * Update the quantity on view
     */
    private void incrementQty() {
        if (qtyView != null) {
            // Reads through getCurrentQty, so unparsable text counts as 1 and becomes 2.
            int qty = getCurrentQty();
            qty++;
            qtyView.setText(Integer.toString(qty));
        }
    }

    /**
     * Update the quantity on view
     */
    private void decrementQty() {
        if (qtyView != null) {
            // The quantity never drops below 1: "3" becomes "2", while "1" or unparsable text
            // gives "1".
            int newQty = 1;
            try {
                newQty = getCurrentQty();
                if (newQty > 1) newQty--;
            } catch (NumberFormatException ignored) {
            }
            qtyView.setText(Integer.toString(newQty));
        }
    }

    /**
     * Get a formatted timestamp
     *
     * @return String
     */
    private String currentTimeStamp() {
        Calendar now = Calendar.getInstance();
        // Fields are not zero-padded and AM_PM is 0 or 1, e.g. 14:05:09 in the afternoon gives
        // "14:5:9 - 1".
        return now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE) + ":" + now.get(Calendar.SECOND) + " - " + now.get(Calendar.AM_PM);
    }

    /**
     * Search all items list for a matching string.
     *
     * @param term must be a String that will be searched against the list of
     *             all items
     * @return the matching items with the match highlighted
     */
    public ArrayList searchItems(String term) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            // Matching is a case-insensitive substring test. Result items are new Folder objects
            // with the label and the catalogue id.
            if (((Folder) items.get(i)).getLabel().toLowerCase().contains(term.toLowerCase())) {
                Folder item = new Folder();
                item.setLabel(((Folder) items.get(i)).getLabel());
                item.setId(((Folder) items.get(i)).getId());
                String label = item.getLabel();
                String clipped;
                try {
                    // Takes the matched slice from the label, so the highlight keeps the label's
                    // own casing; e.g. term "bed" in "Sofa Bed" gives "Bed".
                    clipped = label.substring(
                            label.toLowerCase().indexOf(term.toLowerCase()),
                            label.toLowerCase().indexOf(term.toLowerCase())
                                    + term.length()
                    );
                } catch (Exception ex) {
                    clipped = term;
                }
                // Reassigning term doesn't change which later items match, because the slice
                // equals the old term when case is ignored.
                term = clipped;
                // Only the first case-insensitive occurrence is wrapped, and quoting keeps regex
                // characters in the term and replacement literal; "Sofa Bed" becomes "Sofa <font
                // color="#ffffff">Bed</font>". An empty term matches every item and inserts an
                // empty font tag at the label's start.
                item.setLabel(label.replaceFirst("(?i)" + Pattern.quote(term),
                        Matcher.quoteReplacement("<font color=\"#ffffff\">" + term + "</font>")));
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Browse the gallery for an image
     */
    public void startBrowse() {
        // Only the failure path below hides the progress bar again, through setLoading(false).
        progressBar.setVisibility(View.VISIBLE);
        this.chooserType = 291;
        // Each browse builds a fresh chooser with this view as listener, replacing any earlier
        // one.
        chooser = new ImageChooser(captureHost, 291,
                "norlaria/photos", false);
        chooser.setChooserListener(PictureChooserView.this);
        try {
            // If browse throws, filePath keeps its previous value and the progress bar is hidden.
            this.filePath = chooser.browse();
        } catch (Exception ex) {
            ex.printStackTrace();
            setLoading(false);
        }
    }

    /**
     * Clear the preview child views from the inclusion layouts
     */
    public void clearPreviewViews() {
        // With inclusionLayout empty, getApprovalState reports false afterwards.
        inclusionLayout.removeAllViews();
        headerLayout.removeAllViews();
    }

    /**
     * Takes a picture and saves the result to memory
     */
    public void takePicture() {
        try {
            // The flash icon is hidden during capture; save and close show it again when
            // LaunchActivity.hasFlash is set.
            flashIcon.setVisibility(View.GONE);
            camera = host.getCamera();
            camera.takePicture(shutterCallback, null, pictureCallback);
        } catch (Exception ex) {
            // ignore exception here
        }
    }

    /**
     * Show the image review screen to allow choosing quantity
     */
    public void showPictureApproval() {
        FontManager styler = new FontManager(context);
        // Each photo's approval starts from no catalogue item until a suggestion is picked.
        itemId = "0";
        inflate(getContext(),
                R.layout.include_picture_approval, inclusionLayout);
        // The wrapper and the review image are tagged "no_action", so taps outside the controls
        // focus the caption and hide the keyboard.
        View partialView = findViewById(R.id.outer_wrapper_approval);
        partialView.setTag("no_action");
        partialView.setClickable(true);
        partialView.setOnClickListener(PictureChooserView.this);
        TextView btnInc = styler.styleTextView(
                findViewById(R.id.btn_increment), false);
        TextView btnDec = styler.styleTextView(
                findViewById(R.id.txt_decrement), false);
        qtyView = styler.styleTextView(
                findViewById(R.id.txt_qty), false);
        View btnSave = findViewById(R.id.btn_save);
        View btnClose = findViewById(R.id.btn_close);
        styler.styleTextView(
                findViewById(R.id.label_qty), false);
        // apply the selected image to imgView
        if (source.trim().equalsIgnoreCase("gallery")) {
            ImageView selectedImage = (ImageView) findViewById(R.id.picture_review_img);
            selectedImage.setVisibility(View.VISIBLE);
            selectedImage.setTag("no_action");
            selectedImage.setOnClickListener(PictureChooserView.this);
            // The image loads asynchronously with RGB_565 and in-sample scaling to limit memory,
            // and is rotated to match the file's EXIF orientation.
            ImageLoader.getInstance().displayImage("file://" + "/" + filePath,
                    selectedImage, new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .considerExifParams(true)
                    .build()
            );
        }
        // set listeners for all focused views.
        btnDec.setOnClickListener(PictureChooserView.this);
        btnDec.setTag("btn_minus");
        btnInc.setOnClickListener(PictureChooserView.this);
        btnInc.setTag("btn_plus");
        // Save, close, plus and minus are routed by these tags in onClick.
        btnSave.setOnClickListener(PictureChooserView.this);
        btnSave.setTag("btn_save");
        btnClose.setOnClickListener(PictureChooserView.this);
        btnClose.setTag("btn_close");
        // Initialize and display the approval bar
        setupApprovalBar();
    }

    /**
     * @return Boolean whether a chosen image is being displayed
     */
    public Boolean getApprovalState() {
        // True while inclusionLayout has any child; showPictureApproval fills it, and save, close
        // and clearPreviewViews empty it.
        if (inclusionLayout.getChildCount() == 0) {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // A NullPointerException anywhere below, such as from a view without a tag, is printed and
        // ignored.
        try {
            // Fetch the view tag
            String viewTag = view.getTag().toString().toLowerCase().trim();
            // hide the keyboard when anything but the search box is clicked
            if (searchBox != null) {
                // Once the approval bar exists, the keyboard is hidden for a tap on any view but
                // the search box.
                if (view.getId() != searchBox.getId() && captionView != null) {
                    inputMethodManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                    searchBox.dismissDropDown();
                }
            }
            // move the focus to the caption
            if (viewTag.equalsIgnoreCase("no_action")) {
                if (captionView != null) captionView.requestFocus();
            }
            // save button
            else if (viewTag.equals("btn_save")) {
                try {
                    // The small and medium versions are looked up from the original path; when no
                    // medium version exists, the small path stands in for it.
                    String smPath = ImagePaths.getImagePath(filePath, "small");
                    String mdPath = ImagePaths.getImagePath(filePath, 1, "medium");
                    mdPath = (mdPath != null) ? mdPath : smPath;
                    String nextFileNo = store.nextFileIndex();
                    String inputText = searchBox.getText().toString();
                    String disAssemblyState = Boolean.toString(disAssemblySwitch.isChecked());
                    String fitsElevatorsState = Boolean.toString(fitsElevatorsSwitch.isChecked());
                    String disAssemblyFlag = (disAssemblyState.equalsIgnoreCase("true")) ? "1" : "0";
                    String fitsElevatorsFlag = (fitsElevatorsState.equalsIgnoreCase("true")) ? "1" : "0";
                    // The final name carries the new index and the quantity, e.g. index "12" and
                    // quantity 3 give "MVZ-IMG_12_3.jpg"; the same name is used in every size
                    // directory.
                    String fileName = "MVZ-IMG_" + nextFileNo + "_" + getCurrentQty() + ".jpg";
                    // The original is moved first, and filePath takes its new path, which
                    // insertCapture stores.
                    filePath = FileUtil.moveToSizeDirectory(filePath, fileName, "original");
                    String mediumVersionPath = FileUtil.moveToSizeDirectory(mdPath, fileName, "medium");
                    // Save meta-data
                    ExifInterface exifData = new ExifInterface(mediumVersionPath);
                    JSONObject exifEntries = new JSONObject();
                    // The caption characters | ? * < " : > + [ ] / and ' become '-', e.g. "Desk:
                    // large" becomes "Desk- large"; the sanitized text is both stored and written
                    // as "cn".
                    String sanitizedString = inputText.replaceAll("[|?*<\":>+\\[\\]/']", "-");
                    try {
                        String existingMeta = exifData.getAttribute(ExifInterface.TAG_MAKE);
                        // An empty Make, or a missing one whose null getAttribute result throws
                        // here, is recorded as the string "null".
                        if(existingMeta.trim().equals("")){
                            existingMeta = "null";
                        }
                        exifEntries.put("om", existingMeta);
                    } catch (Exception ex){
                        exifEntries.put("om", "null");
                    }
                    try {
                        exifEntries.put("qty",getCurrentQty());
                        exifEntries.put("cn",sanitizedString);
                        exifEntries.put("cid",this.itemId);
                        exifEntries.put("da",disAssemblyFlag);
                        exifEntries.put("fe",fitsElevatorsFlag);
                    } catch (JSONException ignored) {
                    }
                    exifData.setAttribute(ExifInterface.TAG_MAKE, exifEntries.toString());
                    // saveAttributes writes the replaced Make tag back into the medium file.
                    exifData.saveAttributes();
                    String smallVersionPath = FileUtil.moveToSizeDirectory(smPath, fileName, "small");
                    // The row stores the switch states as "true" or "false", while the EXIF JSON
                    // uses "1" or "0".
                    store.insertCapture("image", filePath, smallVersionPath, mediumVersionPath,
                            Integer.toString(getCurrentQty()), source, sanitizedString, disAssemblyState,
                            fitsElevatorsState);
                    // image_count is refreshed from the first element of the store's count for
                    // "image".
                    PrefsUtil.putPreference("image_count",
                            Integer.toString(((Integer) store.countCapturesByType("image").get(0)).intValue()), context);
                    // A missing analytics instance (NullPointerException) is ignored, but a JSON
                    // failure becomes a RuntimeException that the outer catch turns into the error
                    // toast.
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("Quantity", getCurrentQty());
                        properties.put("Source", "Picture Approval");
                        properties.put("Time", currentTimeStamp());
                        analytics.track("OK Btn Clicked", properties);
                    } catch (JSONException e) {
                        throw new RuntimeException("Could not encode hour of the day in JSON");
                    } catch (NullPointerException e) {
                    }
                    // The approval views are cleared and the camera preview restarted for the next
                    // shot only after every save step succeeds.
                    inclusionLayout.removeAllViews();
                    headerLayout.removeAllViews();
                    CaptureFragment.cameraReleased = true;
                    captureHost.switchPreview(true, true);
                    camera.startPreview();
                    if (LaunchActivity.hasFlash) flashIcon.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    Toast.makeText(context, "Sorry, Unable to save this picture.", Toast.LENGTH_SHORT).show();
                }
                // Any exception in the save steps skips the remaining ones and the approval stays
                // with a toast, but paging is re-enabled either way.
                captureHost.enablePaging();
            } else if (viewTag.equals("btn_plus")) {
                incrementQty();
            } else if (viewTag.equals("btn_minus")) {
                decrementQty();
            } else if (viewTag.equals("btn_close")) {
                // Close discards the approval screen and restarts the preview; the pending file is
                // not moved or deleted here.
                resetPreview(true);
            } else if (viewTag.equals("btn_capture_image")) {
                takePicture();
            } else if (viewTag.equals("btn_browse_image")) {
                try {
                    startBrowse();
                } catch (Exception ignored) {
                }
            } else if (viewTag.equals("btn_done")) {
                captureHost.stopCameraAndExit();
            } else if (view.getId() == flashIcon.getId()) {
                // Cycles "0" to "1" to "2" and back to "0" (auto, on, off), reading the current
                // code from the icon's position tag.
                String currentMode = view.getTag(R.string.position).toString().trim();
                if (currentMode.equalsIgnoreCase("0")) {
                    CaptureFragment.active = "1";
                } else if (currentMode.equalsIgnoreCase("1")) {
                    CaptureFragment.active = "2";
                } else {
                    CaptureFragment.active = "0";
                }
                // apply the new flash mode
                applyFlashMode();
            } else if (viewTag.equals("btn_options")) {
                if (optionsRow != null) {
                    // toggle the services option visibility
                    if (optionsRow.getVisibility() == View.GONE) {
                        Animation expand = AnimationUtils.loadAnimation(context, R.anim.slide_down);
                        expand.setFillAfter(true);
                        optionsListener.setOptionsState("option_gone");
                        optionsRow.startAnimation(expand);
                        expand.setAnimationListener(optionsListener);
                        servicesButton.setImageResource(R.drawable.ic_services_active);
                    } else {
                        Animation collapse = AnimationUtils.loadAnimation(context, R.anim.slide_up);
                        collapse.setFillAfter(true);
                        optionsListener.setOptionsState("option_visible");
                        optionsRow.startAnimation(collapse);
                        collapse.setAnimationListener(optionsListener);
                        servicesButton.setImageResource(R.drawable.ic_services_inactive);
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the Done action is consumed; other actions return false so the default handling
        // runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (searchBox != null) {
                inputMethodManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                searchBox.dismissDropDown();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // if the description box doesn't have focus.
        if (!hasFocus && searchBox != null) {
            inputMethodManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
            searchBox.dismissDropDown();
        }

    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        try {
            // Get the TextView from clicked view, stripping html from text
            String content = ((TextView) view).getText().toString();
            searchBox.setText(Html.fromHtml(content).toString());
            // store the id of the selected item
            itemId = view.getTag(R.string.position).toString().trim();
            // hide the virtual keyboard
            if (searchBox != null) {
                inputMethodManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                searchBox.dismissDropDown();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Reset the camera preview to allow a new picture to be taken
     *
     * @param restartPreview set whether to restart the preview after clearing views.
     */
    private void resetPreview(Boolean restartPreview) {
        // Close calls this with restartPreview true. It also shows the flash icon again when the
        // device has flash and re-enables the paging that was disabled for the pending picture.
        captureHost.switchPreview(true, true);
        inclusionLayout.removeAllViews();
        headerLayout.removeAllViews();
        if (restartPreview) camera.startPreview();
        if (LaunchActivity.hasFlash) flashIcon.setVisibility(View.VISIBLE);
        captureHost.enablePaging();
    }

    public void setChooserType(int chooserType) {
        this.chooserType = chooserType;
    }

    public void setFilePath(String path) {
        this.filePath = path;
    }

    @Override
    public void onFileChosen(ChosenFile file) {
        // The import changes views and shows toasts, so it is posted to the UI thread.
        host.runOnUiThread(new GalleryFileImporter(PictureChooserView.this, file));
    }

    @Override
    public void onChooserError(String s) {
        Log.d("chooser_log_", "00010");
        // Paging is re-enabled before the toast, so a failing toast can't leave paging off.
        captureHost.enablePaging();
        try {
            host.runOnUiThread(new ChooseErrorToast(PictureChooserView.this));
        } catch (Exception e) {
            try {
                // If posting to the UI thread throws, the toast is tried directly; a failure there
                // is only logged.
                Toast.makeText(context, R.string.wng_unable_to_choose_picture, Toast.LENGTH_SHORT).show();
            } catch (Exception e1) {
                Log.d("VIDEO_ERROR", "88");
            }
        }
    }

    public void setLoading(Boolean show) {
        // A missing progress bar is ignored in both branches.
        if (show == false) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onChooserResult(int requestCode, Intent data) {
        Log.d("chooser_log_", "003");
        // A result can arrive with no chooser from startBrowse, so one is built from the current
        // chooserType and filePath first.
        if (chooser == null) {
            Log.d("chooser_log_", "004");
            createChooser();
        }
        chooser.handleResult(requestCode, data);
    }

    public void startCamera() {
        camera = host.getCamera();
        // The icon stays invisible unless applyFlashMode shows it, which happens only when the
        // device has flash.
        flashIcon.setVisibility(View.INVISIBLE);
        try {
            // Rotates the preview display 90 degrees clockwise.
            camera.setDisplayOrientation(90);
            camera.startPreview();
            applyFlashMode();
        } catch (NullPointerException ex) {
            try {
                host.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
