/*
 * Fragment behind the move details screen, where the user checks from and to addresses, moving
 * date, box count, comments and capture counts before asking for quotes. onCreate builds the
 * stores and takes Mixpanel from the hosting MoveActivity, onCreateView binds and tags the views,
 * and onStart calls loadSavedDetails to fill them from preferences. Clicks on tagged views go
 * through onClick, which switches on the tag to edit the box count, open other screens through
 * MoveActivity or submit. The static clickEnabled flag blocks taps once a hand-off starts, until
 * the next onStart. Box count and comments are saved back to preferences, and box changes restart
 * FooterLoadTask.
 */
package com.norlaria.snapnmove.detail;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.norlaria.snapnmove.MoveActivity;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.common.ValueCheck;
import com.norlaria.snapnmove.database.CaptureStore;
import com.norlaria.snapnmove.database.PreferenceStore;
import com.norlaria.snapnmove.database.UploadStore;
import com.norlaria.snapnmove.util.AppFlags;
import com.norlaria.snapnmove.util.FontManager;
import com.norlaria.snapnmove.util.PrefsUtil;
import com.norlaria.snapnmove.widget.dialog.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailFooter extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {

    /**
     * Created in onCreateView and used there to style views; the TextView and EditText references
     * kept in fields are the values its style methods return.
     */
    FontManager viewBinder;
    // declare state vars
    private static Boolean clickEnabled = true;
    /**
     * Helper step that btn_close acts on; steps 1 to 4 each map to one helperShownStep flag and
     * one PreferenceStore setting, and any other value clears nothing.
     */
    int moveStep = 1;
    /**
     * Set false when the helper for the matching step is closed.
     */
    Boolean helperShownStep1 = true;
    Boolean helperShownStep2 = true;
    Boolean helperShownStep3 = true;
    Boolean helperShownStep4 = true;
    String fromAddress;
    String toAddress;
    /**
     * Together with moveStep 4, makes btn_update show the duplicate-update notice instead of the
     * update confirmation.
     */
    Boolean duplicateUpdate = false;
    /**
     * Filled from preferences by loadSavedDetails on each start.
     */
    String fromAptNumber, fromFloorNumber, fromElevatorStatus, toAptNumber,
    toFloorNumber, toElevatorStatus, dateApi;
    /**
     * Last FooterLoadTask started; startLoadTask replaces it only once it has finished.
     */
    private FooterLoadTask loadTask;
    /**
     * Source of capture counts for submitQuote and capture file names for loadSavedDetails.
     */
    private CaptureStore mediaCounter;
    UploadStore uploadStore;
    /**
     * Persists per-step helper visibility when btn_close is tapped.
     */
    PreferenceStore stepStore;
    private MixpanelAPI analytics;
    // declare ref vars
    private TextView qtyText, dateText;
    private TextView fromText, toText;
    EditText commentText;
    View helperView;
    View footerView;
    private View mainWrapper;
    LinearLayout helperLayout;
    ViewGroup inclusionLayout;
    View headerView;
    /**
     * Capture file names reloaded from mediaCounter on each loadSavedDetails.
     */
    ArrayList<String> selectedItems;
    ViewGroup superWrapper;
    FooterLayoutListener layoutListener;
    private InputMethodManager inputMethodManager;
    LayoutInflater inflater;
    /**
     * Attached to the comment box in onCreateView.
     */
    private final TextWatcher commentWatcher = new CommentTextWatcher(this);

    /**
     * An AsyncTask runs only once, so a new FooterLoadTask is made each time; while the previous
     * task is still pending or running the call does nothing, so rapid plus or minus taps never
     * stack tasks. The first task goes through execute, the shared serial executor, while later
     * ones run on the thread pool.
     */
    final void startLoadTask() {

        if (loadTask != null) {
            if (loadTask.getStatus() == AsyncTask.Status.FINISHED)
            {
                loadTask = new FooterLoadTask(DetailFooter.this);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
        else {
            loadTask = new FooterLoadTask(DetailFooter.this);
            loadTask.execute(new Void[0]);
        }

    }


    /**
     * Adds one to the shown count, shows it, saves it under the "boxes" preference and restarts
     * the load task; "3" becomes "4", and text getQty cannot parse counts as 0, so it becomes "1".
     * Does nothing before qtyText is bound.
     */
    private void incrementQty() {
        if (this.qtyText != null) {
            int qty = getQty()+1;
            String qty_string = Integer.toString(qty);
            this.qtyText.setText(qty_string);
            PrefsUtil.putPreference("boxes", qty_string, getActivity().getApplicationContext());
            startLoadTask();
        }
    }

    /**
     * Subtracts one but never goes below zero: "3" becomes "2" and "0" stays "0"; the result is
     * shown, saved under "boxes" and the load task restarted.
     */
    private void decrementQty() {
        if (this.qtyText != null) {
            int qty = 0;
            try {
                qty = getQty();
                if (qty > 0) {
                    qty = qty-1;
                }
            } catch(NumberFormatException e) {}
            this.qtyText.setText(Integer.toString(qty));
            PrefsUtil.putPreference("boxes", Integer.toString(qty), getActivity().getApplicationContext());
            startLoadTask();
        }
    }

    /**
     * Parses the trimmed count text; empty or non-numeric text such as "" or "2.5" logs the parse
     * error and yields 0, as does an unbound qtyText.
     */
    private int getQty() {
        int qty = 0;
        if (this.qtyText != null) {
            try {
                String quantity = this.qtyText.getText().toString().trim();
                Log.d("getCurrentQty", "sd-" + quantity);
                qty = Integer.parseInt(quantity);
            } catch(NumberFormatException e) {
                Log.d("getCurrentQty", "--0"+e.getMessage());
            }
        }
        return qty;
    }

    /**
     * Validates the form and, when it passes and there is something to move, hands off to upload
     * through MoveActivity.
     */
    final void submitQuote() {

        // The checks below only ever clear this flag, so all of them run and each blank field gets
        // its own "required" error at once.
        Boolean ready = true;

        try {
            if (fromText.getText().toString().trim().equals("")) {
                ready = false;
                fromText.setError("required");
            }
            if (toText.getText().toString().trim().equals("")) {
                ready = false;
                toText.setError("required");
            }
            if (dateText.getText().toString().trim().equals("")) {
                ready = false;
                dateText.setError("required");
            }

        } catch (NullPointerException e) {
            // A NullPointerException from an unbound view counts as not ready.
            ready = false;
        }

        // The visible texts alone are not enough: the saved addresses must also be present and not
        // blank.
        String fromAddress =
                PrefsUtil.getPreference("Moving From_address", getActivity().getApplicationContext());

        String toAddress =
                PrefsUtil.getPreference("Moving To_address", getActivity().getApplicationContext());

        if (fromAddress == null) ready = false;
        else if (fromAddress.trim().equals("") && !fromAddress.trim().equals("null"))
            ready = false;
        if (toAddress == null) ready = false;
        else if (toAddress.trim().equals("") && !toAddress.trim().equals("null"))
            ready = false;

        // One toast covers every missing field; the per-field errors above show which ones.
        if (!ready) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.wng_some_of_fields_are_empty, Toast.LENGTH_SHORT).show();
        }

        if (ready) {

            try {

                Context appContext = getActivity().getApplicationContext();
                // The count and comments are saved before the capture check, so they persist even
                // when nothing is uploaded.
                PrefsUtil.putPreference("boxes", this.qtyText.getText().toString().trim(), appContext);

                PrefsUtil.putPreference("comments", commentText.getText().toString().trim(), appContext);

                // Index 0 holds the picture count and index 1 the video count, as the event
                // properties below label them.
                ArrayList<Integer> captureCounts = this.mediaCounter.countCapturesByType("both");

                // Needs at least one picture or video: counts [0, 2] pass, while [0, 0] only shows
                // the nothing-to-move toast.
                if (captureCounts.get(0) > 0 || captureCounts.get(1) > 0) {
                    // Blocks further taps until loadSavedDetails runs on the next onStart.
                    clickEnabled = false;
                    ((MoveActivity) getActivity()).startUploadActivity();

                    // send a Mixpanel Event
                    try {

                        JSONObject eventProperties = new JSONObject();
                        eventProperties.put("Source", "Move Details");
                        eventProperties.put("Number of Videos",""+captureCounts.get(1));
                        eventProperties.put("Number of Pictures",""+captureCounts.get(0));
                        eventProperties.put("Number or Boxes",this.qtyText.getText().toString().trim());
                        eventProperties.put("Time",currentTimeString());
                        this.analytics.track("Get Quotes Button Clicked", eventProperties);
                    }
                    catch (JSONException j) {
                        // A JSONException surfaces as a RuntimeException, which the surrounding
                        // catch swallows; a null analytics instance throws NullPointerException,
                        // which is caught and the event dropped.
                        throw new RuntimeException("Could not encode hour of the day in JSON");
                    }
                    catch (NullPointerException n) {
                    }
                }
                else {
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.msg_nothing_to_move ), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Builds the Time event property from 24-hour fields with no zero padding, followed by the
     * AM_PM field (0 for AM, 1 for PM); at 21:05:07 it returns "21:5:7 - 1".
     */
    private String currentTimeString() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) + ":" +  now.get(Calendar.MINUTE) +":" + now.get(Calendar.SECOND) + " - " + now.get(Calendar.AM_PM);
    }

    /**
     * Fills the form from preferences and re-enables clicks; run from onStart, so returning from
     * the address, date or item screens shows what they saved.
     */
    public void loadSavedDetails() {

        // Reset here because every hand-off in onClick set it false.
        clickEnabled = true;
        String date = "", boxes = "", comments = "";
        selectedItems = this.mediaCounter.getImageAndVideoFileNames();
        // Any failure while reading leaves the remaining fields with their earlier values.
        try {
            Context appContext = getActivity().getApplicationContext();
            date = PrefsUtil.getPreference("date", appContext);
            boxes = PrefsUtil.getPreference("boxes", appContext);

            comments = PrefsUtil.getPreference("comments", appContext);

            fromAddress = PrefsUtil.getPreference("Moving From_address", appContext);
            fromAptNumber = PrefsUtil.getPreference("Moving From_apt_number", appContext);
            fromFloorNumber = PrefsUtil.getPreference("Moving From_floor_number", appContext);
            fromElevatorStatus = PrefsUtil.getPreference("Moving From_elevator_status", appContext);
            toAddress = PrefsUtil.getPreference("Moving To_address", appContext);
            toAptNumber = PrefsUtil.getPreference("Moving To_apt_number", appContext);
            toFloorNumber = PrefsUtil.getPreference("Moving To_floor_number", appContext);
            toElevatorStatus = PrefsUtil.getPreference("Moving To_elevator_status", appContext);
            dateApi = PrefsUtil.getPreference("date_api", appContext);


        }
        catch(Exception e) {}

        Log.d("move_details_xxx", "="+fromAddress);
        Log.d("move_details_xxx", "="+toAddress);

        // An address saved as the text "null" in any letter case is shown as blank.
        if (!fromAddress.equalsIgnoreCase("null"))
            this.fromText.setText(fromAddress);
        else this.fromText.setText("");

        if (!toAddress.equalsIgnoreCase("null"))
            this.toText.setText(toAddress);
        else this.toText.setText("");

        // Blank saved values leave the view's current text in place rather than clearing it.
        if (!date.trim().equalsIgnoreCase("")) this.dateText.setText(date);
        if (!boxes.trim().equalsIgnoreCase("")) this.qtyText.setText(boxes);
        if (!comments.trim().equalsIgnoreCase("")) commentText.setText(comments);

        // The comment box's editor and focus listeners are attached here, after the saved comment
        // has been set.
        startLoadTask();
        commentText.setOnEditorActionListener(this);
        commentText.setOnFocusChangeListener(this);

    }

    /**
     * Dispatches on the view tag set in onCreateView, matched in lower case after trimming. Views
     * tagged "no_action" match no case, so tapping them only moves focus.
     */
    @Override
    public void onClick(View view) {

        String tag = view.getTag().toString().toLowerCase().trim();

        // Taking focus away from the comment box fires onFocusChange, which shrinks it and hides
        // the keyboard, and this happens even while clicks are disabled.
        if (mainWrapper != null) {
            mainWrapper.requestFocus();
        }

        try {
            // While false every tap is ignored; any exception in a handler is swallowed by the
            // outer catch.
            if (clickEnabled) {

                switch (tag) {

                    // Closes the helper box and records, both in memory and in PreferenceStore,
                    // that the helper for the current moveStep was dismissed.
                    case "btn_close":

                        this.helperLayout.setVisibility(View.GONE);
                        this.helperView.setVisibility(View.GONE);

                        try {

                            // push event and info to mixpanel
                            try {

                                // Analytics are best-effort: a null analytics instance throws
                                // NullPointerException, which is caught and the event dropped, and
                                // the other Mixpanel blocks in this class follow the same pattern.
                                JSONObject eventProperties = new JSONObject();
                                eventProperties.put("Type","Helper Box");
                                eventProperties.put("Source","Move Detail");
                                eventProperties.put("Time",currentTimeString());
                                this.analytics.track("X btn clicked", eventProperties);
                            }
                            catch (JSONException j) {
                                // This RuntimeException is caught by this case's outer catch and
                                // printed, which skips the step update below.
                                throw new RuntimeException("Could not encode hour of the day in JSON");
                            }
                            catch (NullPointerException n) {
                            }

                            // update preferences
                            if (this.moveStep==1) {
                                this.helperShownStep1 = false;
                                this.stepStore.setShowMove(false);
                            } else if (this.moveStep==2) {
                                this.helperShownStep2 = false;
                                this.stepStore.setShowMoveStateTwo(false);
                            } else if (this.moveStep==3) {
                                this.helperShownStep3 = false;
                                this.stepStore.setShowMoveStateThree(false);
                            } else if (this.moveStep==4) {
                                this.helperShownStep4 = false;
                                this.stepStore.setShowMoveStateFour(false);
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    // Failures while changing the box count are ignored.
                    case "btn_plus":
                        try {
                            this.incrementQty();
                        } catch(Exception e) {}
                        break;

                    case "btn_minus":
                        try {
                            this.decrementQty();
                        } catch(Exception e) {}
                        break;

                    // submitQuote does its own validation and click blocking.
                    case "btn_footer":
                        this.submitQuote();
                        break;

                    // Records the address shown on the row, clears its required error and opens
                    // the from-address screen; clicks stay blocked until this fragment's next
                    // onStart.
                    case "btn_from_address":

                        // push event and info to mixpanel
                        try {
                            JSONObject eventProperties = new JSONObject();
                            eventProperties.put("Source","Move Detail");
                            eventProperties.put("Type","Next (Moving From)");
                            eventProperties.put("Label",this.fromText.getText().toString().trim());
                            eventProperties.put("Time",currentTimeString());
                            this.analytics.track("Navigation btn Clicked", eventProperties);
                        }
                        catch (JSONException j) {
                            throw new RuntimeException("Could not encode hour of the day in JSON");
                        }
                        catch (NullPointerException n) {
                        }

                        this.fromText.setError(null);
                        clickEnabled = false;
                        ((MoveActivity)getActivity()).showAddressFragment(true);
                        break;

                    // Same flow as btn_from_address, for the destination address.
                    case "btn_to_address":

                        // push event and info to mixpanel
                        try {
                            JSONObject eventProperties = new JSONObject();
                            eventProperties.put("Source","Move Detail");
                            eventProperties.put("Type","Next (Moving To)");
                            eventProperties.put("Label",this.toText.getText().toString().trim());
                            eventProperties.put("Time",currentTimeString());
                            this.analytics.track("Navigation btn Clicked", eventProperties);
                        }
                        catch (JSONException j) {
                            throw new RuntimeException("Could not encode hour of the day in JSON");
                        }
                        catch (NullPointerException n) {
                        }

                        this.toText.setError(null);
                        clickEnabled = false;
                        ((MoveActivity)getActivity()).showAddressToFragment(true);
                        break;

                    // Same flow for the moving date, opening MoveActivity's date screen.
                    case "btn_date":

                        // push event and info to mixpanel
                        try {
                            JSONObject eventProperties = new JSONObject();
                            eventProperties.put("Source","Move Detail");
                            eventProperties.put("Type","Next (Date)");
                            eventProperties.put("Label",this.dateText.getText().toString().trim());
                            eventProperties.put("Time",currentTimeString());

                            this.analytics.track("Navigation btn Clicked", eventProperties);
                        }
                        catch (JSONException j) {
                            throw new RuntimeException("Could not encode hour of the day in JSON");
                        }
                        catch (NullPointerException n) {
                        }

                        this.dateText.setError(null);
                        clickEnabled = false;
                        ((MoveActivity)getActivity()).showMoveDateFragment();
                        break;

                    // Tapping the capture counter returns to the previous screen through the
                    // activity's back handling.
                    case "btn_gallery":
                        getActivity().onBackPressed();
                        break;

                    // Blocks clicks and opens the item list through MoveActivity.
                    case "view_items":
                        clickEnabled = false;
                        ((MoveActivity) getActivity()).showViewItemsFragment(true);
                        break;

                    // Both branches show a non-cancelable dialog whose listeners receive this
                    // fragment to act on the choice.
                    case "btn_update":

                        // Only on step 4 with duplicateUpdate set: a notice with a single OK
                        // button.
                        if (this.moveStep==4&&this.duplicateUpdate)  {
                            new AlertDialogBuilder(getActivity())
                                    .setTitle(getResources().getString(R.string.wng_notification_alert_title))
                                    .setTextColor(getResources().getColor(R.color.text_color_light))
                                    .setMessage(getResources().getString(R.string.wng_update_duplicate))
                                    .setCancelable(false).setPositiveButton(getResources().getString(R.string.wng_upload_alert_ok), new DismissListener(this))
                                    .show();
                        }
                        else { // move update
                            // Otherwise asks for confirmation, with update and cancel buttons.
                            new AlertDialogBuilder(getActivity())
                                    .setTitle(getResources().getString(R.string.wng_update_moving_title))
                                    .setTextColor(getResources().getColor(R.color.text_color_light))
                                    .setMessage(getResources().getString(R.string.wng_update_moving_message))
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.btn_update_text), new ConfirmDismissListener(this))
                                    .setNegativeButton(getResources().getString(R.string.lab_cancel), new DismissDialogListener(this))
                                    .show();
                        }


                        break;

                    // Logs the back navigation, then defers to the activity's back handling;
                    // clicks are not blocked here.
                    case "btn_back":
                        // push event and info to mixpanel
                        try {

                            JSONObject eventProperties = new JSONObject();
                            eventProperties.put("Source","Move Detail");
                            eventProperties.put("Type","Back");
                            eventProperties.put("Label", "Back");
                            eventProperties.put("Time",currentTimeString());
                            this.analytics.track("Navigation btn Clicked", eventProperties);
                        }
                        catch (JSONException j) {
                            throw new RuntimeException("Could not encode hour of the day in JSON");
                        }
                        catch (NullPointerException n) {
                        }

                        getActivity().onBackPressed();
                        break;
                }
            }
        } catch(Exception e) {}
    }

    /**
     * Creates the data stores on the application context and fetches analytics; the cast requires
     * the host activity to be a MoveActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mediaCounter = new CaptureStore(getActivity().getApplicationContext());
        this.uploadStore = new UploadStore(getActivity().getApplicationContext());
        this.stepStore = new PreferenceStore(getActivity().getApplicationContext());

        // get the analytics instance
        this.analytics = ((MoveActivity) getActivity()).getMixpanel();

        this.inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        Context context = getActivity().getApplicationContext();

        String backIndex =
                PrefsUtil.getPreference("home_page_back_button_index", context);
        // Stores "4" as the home-page back-button index whenever ValueCheck.isBlankOrBelow returns
        // true for the saved value and 4.0.
        if (ValueCheck.isBlankOrBelow(backIndex, 4.0)) {
            PrefsUtil.putPreference("home_page_back_button_index", "4", getActivity().getApplicationContext());
        }

        // Marks the page as visited on every creation.
        PrefsUtil.putPreference("visited_move_detail_page", "true", getActivity().getApplicationContext());
    }

    /**
     * AppFlags.initialAnimationSkipped is static and shared, so only the first transition while it
     * is false gets the fade-in lasting 0 ms; every later one uses the framework's default
     * animator.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {

        Animator anim = null;
        // the first time, show the fragment without a visible transition
        if (!AppFlags.initialAnimationSkipped) {
            anim = AnimatorInflater.loadAnimator(getActivity(), android.R.animator.fade_in);
            anim.setDuration(0);
            AppFlags.initialAnimationSkipped = true;
        }
        else {
            anim = super.onCreateAnimator(transit, enter, nextAnim);
        }

        return anim;
    }

    /**
     * Inflates the layout, keeps references to the form views and gives each clickable view a tag
     * that onClick switches on.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;
        View rootView = this.inflater.inflate(R.layout.fragment_move_detail, container, false);

        View scrollOuterWrapper = rootView.findViewById(R.id.scroll_outer_wrapper);
        // The "no_action" tags make taps on the background only take focus from the comment box.
        scrollOuterWrapper.setTag("no_action");
        scrollOuterWrapper.setOnClickListener(this);

        this.mainWrapper = rootView.findViewById(R.id.main_outer_wrapper);
        mainWrapper.setTag("no_action");
        mainWrapper.setOnClickListener(this);

        this.superWrapper = (ViewGroup) rootView.findViewById(R.id.super_wrapper);

        this.viewBinder = new FontManager(getActivity().getApplicationContext());
        this.fromText = viewBinder.styleTextView(rootView.findViewById(R.id.text_move_from), false);
        this.toText = viewBinder.styleTextView(rootView.findViewById(R.id.text_move_to), false);
        this.dateText = viewBinder.styleTextView(rootView.findViewById(R.id.text_date), false);

        viewBinder.styleTextView(rootView.findViewById(R.id.hint_comment), false);

        inclusionLayout = (ViewGroup)rootView.findViewById(R.id.inclusion_layout);

        viewBinder.styleTextView(rootView.findViewById(R.id.msg_for_boxes), false);

        viewBinder.styleTextView(rootView.findViewById(R.id.title), false);
        viewBinder.styleTextView(rootView.findViewById(R.id.txt_caption), false);
        viewBinder.styleTextView(rootView.findViewById(R.id.label_comments), false);

        TextView incrementButton = viewBinder.styleTextView(rootView.findViewById(R.id.btn_increment), false);
        TextView decrementButton = viewBinder.styleTextView(rootView.findViewById(R.id.txt_decrement), false);
        this.qtyText = viewBinder.styleTextView(rootView.findViewById(R.id.txt_qty), false);

        commentText = viewBinder.styleEditText(rootView.findViewById(R.id.comment_text), false);

        TextView numberPhotos = viewBinder.styleTextView(rootView.findViewById(R.id.txt_no_pics), false);
        TextView numberVideos = viewBinder.styleTextView(rootView.findViewById(R.id.txt_no_vid), false);

        // Capture counts shown here come from the "image_count" and "video_count" preferences as
        // stored text, not from mediaCounter.
        numberPhotos.setText(PrefsUtil.getPreference("image_count", getActivity().getApplicationContext()));
        numberVideos.setText(PrefsUtil.getPreference("video_count", getActivity().getApplicationContext()));


        // Tapping the counts is handled by the btn_gallery case.
        View captureCountWrapper = rootView.findViewById(R.id.counter_wrapper);
        captureCountWrapper.setOnClickListener(this);
        captureCountWrapper.setTag("btn_gallery");

        View backButtonsWrapper = rootView.findViewById(R.id.back_buttons_wrapper);
        backButtonsWrapper.setOnClickListener(this);
        backButtonsWrapper.setTag("btn_back");


        View fromAddressLayout = rootView.findViewById(R.id.wrapper_row_from_address);
        View toAddressLayout = rootView.findViewById(R.id.wrapper_row_to_address);
        View movingDateLayout = rootView.findViewById(R.id.wrapper_row_moving_date);


        decrementButton.setOnClickListener(this);
        decrementButton.setTag("btn_minus");
        incrementButton.setOnClickListener(this);
        incrementButton.setTag("btn_plus");
        fromAddressLayout.setOnClickListener(this);
        fromAddressLayout.setTag("btn_from_address");
        toAddressLayout.setOnClickListener(this);
        toAddressLayout.setTag("btn_to_address");
        movingDateLayout.setOnClickListener(this);
        movingDateLayout.setTag("btn_date");


        // The watcher is added once per view creation; the editor and focus listeners are set
        // later, in loadSavedDetails.
        this.commentText.addTextChangedListener(commentWatcher);


        // push event and info to mixpanel
        try {

            // Page-view event, sent each time the view is created.
            JSONObject eventProperties = new JSONObject();
            eventProperties.put("Time",currentTimeString());
            eventProperties.put("Source","Move details page");
            this.analytics.track("Move details", eventProperties);

        }
        catch (JSONException j) {
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }
        catch (NullPointerException n) {
        }

        return rootView;

    }

    /**
     * Done on the comment keyboard moves focus to mainWrapper, which fires onFocusChange to shrink
     * the box and hide the keyboard, and returns true to consume the action; other actions, or an
     * exception, return false for default handling.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            try {
                if (mainWrapper != null) {
                    mainWrapper.requestFocus();
                }
                return true;
            } catch (Exception e) {}
        }
        return false;
    }

    /**
     * Registered only on the comment box, by loadSavedDetails: gaining focus sets a fixed height
     * from R.dimen.comment_box_max_height.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // getDimension already returns pixels for the screen's density: 120dp at density 2.0
            // gives a 240px box.
            float maxCommentBoxHeight = getResources().getDimension(R.dimen.comment_box_max_height);
            this.commentText.getLayoutParams().height =
                    (int) maxCommentBoxHeight;
        } else {
            // reset height to default
            this.commentText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // hide virtual keyboard
            this.inputMethodManager.hideSoftInputFromWindow(this.commentText.getWindowToken(), 0);
        }
    }

    /**
     * Reloads saved details each time the fragment starts, which also re-enables clicks when
     * another screen returns here.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadSavedDetails();
    }

    /**
     * Saves the trimmed comment before stopping so edits survive leaving the screen; any failure
     * is ignored.
     */
    @Override
    public void onStop() {
        try {
            PrefsUtil.putPreference("comments", commentText.getText().toString().trim(), getActivity().getApplicationContext());
        } catch(Exception e) {}
        super.onStop();
    }
}
