/*
 * Shows and edits one saved item of the current move: its photo, caption, quantity, comment, two
 * switches and one row per option group of the item held by MoveActivity. populateViews builds
 * select, checkbox and text rows from getCurrentItem() and pre-fills them from
 * getCurrentCaptureGroup(), recording the groups that need an answer in requiredFields. Spinner
 * choices update answers as they happen, while text and checkbox answers are gathered only when
 * the save button is tapped; validateRequired then runs and UpdateItemTask is started. The answers
 * array holds JSON objects keyed by parent option id, and each path that adds one first removes
 * that group's earlier entry through removeAnswer. onCreate must run before onCreateView, because
 * the font helper, image loader and options it sets up are used while the views are built.
 */
package com.norlaria.snapnmove.additem;

import android.app.Fragment;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.norlaria.snapnmove.MoveActivity;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.adapter.SpinnerAdapter;
import com.norlaria.snapnmove.database.UploadStore;
import com.norlaria.snapnmove.model.CaptureGroup;
import com.norlaria.snapnmove.model.Folder;
import com.norlaria.snapnmove.model.ItemGroup;
import com.norlaria.snapnmove.model.MediaFile;
import com.norlaria.snapnmove.common.ServerConfig;
import com.norlaria.snapnmove.util.FontManager;
import com.norlaria.snapnmove.util.PrefsUtil;
import com.norlaria.snapnmove.widget.dialog.AlertDialogBuilder;
import com.rey.material.widget.ImageButton;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.Spinner;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edit screen for one item. The option rows are built from the groups of the item returned by
 * getCurrentItem() and pre-filled from the saved groups returned by getCurrentCaptureGroup(). The
 * answers are gathered into the answers array before UpdateItemTask runs.
 */
public class ItemDetailsFragment extends Fragment implements View.OnClickListener,
        Animation.AnimationListener, CompoundButton.OnCheckedChangeListener, Spinner.OnItemSelectedListener,
        Switch.OnCheckedChangeListener {

    /**
     * Styles the text views and edit texts found in the layouts; created in onCreate and used by
     * onCreateView and populateViews, so it is null until onCreate has run.
     */
    FontManager viewFactory;

    /**
     * Id of the item being edited, copied from getCurrentItem() in populateViews.
     */
    String itemId = "";
    /**
     * Key of the saved entry, copied from the capture group in populateViews.
     */
    String orderItemKey = "";
    /**
     * Kept as the text "true" or "false" through Boolean.toString in the switch listener;
     * populateViews turns it to "false" only when the saved value says so.
     */
    String fitsAllElevators = "true";
    /**
     * Starts as "false" and becomes "true" in populateViews only when the saved disassembly value
     * is "true", in step with the switch.
     */
    String disassembly = "false";

    private ProgressView progressBar;
    private LinearLayout optionsWrapper;
    private View lightBox;
    private ImageButton captureButton;
    private TextView captureHint;
    private TextView captionText;
    private TextView quantityText;
    private DisplayImageOptions imageOptions;
    private Switch disassemblySwitch;
    private Switch fitsAllElevatorsSwitch;

    ImageLoader imageLoader;
    LayoutInflater inflater;
    MixpanelAPI analytics;
    InputMethodManager inputMethodManager;
    EditText commentText;


    /**
     * One JSON object per answered group, each keyed by the group's parent option id; spinner
     * answers hold one string, checkbox answers hold an array of value ids.
     */
    JSONArray answers = new JSONArray();

    String comment = "";
    String orderId = "";
    private Folder item;
    /**
     * Every text option EditText built by populateViews, read back in collectTextAnswers through
     * the option id tag on each.
     */
    private ArrayList textFields;
    /**
     * Every checkbox built by populateViews across all checkbox groups, scanned in
     * collectCheckboxAnswers and isGroupTicked.
     */
    private ArrayList checkBoxes;
    /**
     * RequiredField entries for groups marked required, matched to views by option id; their
     * selected flag is set by markFilled and markUnfilled.
     */
    private ArrayList requiredFields;

    /**
     * Empty unless the saved entry has an image, in which case it becomes the 80 by 80 resize URL
     * shown in the capture button.
     */
    String photoUrl = "";


    /**
     * Creates the three view lists empty, so populateViews can add to them before any other call.
     */
    public ItemDetailsFragment() {
        textFields = new ArrayList();
        checkBoxes = new ArrayList();
        requiredFields = new ArrayList();
    }


    /**
     * Finds the saved group whose trimmed caption equals the given caption, ignoring case. Returns
     * true if that group has an option with the given parent option value id. Only the stored
     * side is trimmed; the arguments are compared as passed.
     */
    private Boolean isOptionSelected(String caption, String name) {

        // Reads the saved groups on each call, so it reflects whatever capture group the activity
        // holds at that moment.
        ArrayList captures = ((MoveActivity) getActivity()).getCurrentCaptureGroup().getItems();

        for (int i = 0; i < captures.size(); i++) {
            // The caption argument is compared against the parent option id, so callers pass the
            // group's parent option id, not its display name.
            if (((ItemGroup) captures.get(i)).getParentOptionId().trim().equalsIgnoreCase(caption)) {

                ArrayList options = ((ItemGroup) captures.get(i)).getItems();

                for (int j = 0; j < options.size(); j++) {

                    // A match on any option of the group is enough; e.g. a saved group with values
                    // 4 and 9 returns true for "9".
                    if (((MediaFile) options.get(j)).getParentOptionValueId().trim().equalsIgnoreCase(name)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Text groups keep their value as the parent option value id of their first saved
     * option. Returns "" when no saved group has this caption. A matching group must hold at
     * least one option, or get(0) throws.
     */
    private String getFirstOptionValue(String caption) {

        // Same lookup as isOptionSelected, but it returns the first matching group's value instead
        // of a yes or no.
        ArrayList captures = ((MoveActivity) getActivity()).getCurrentCaptureGroup().getItems();

        for (int i = 0; i < captures.size(); i++) {
            if (((ItemGroup) captures.get(i)).getParentOptionId().trim().equalsIgnoreCase(caption)) {

                ArrayList options = ((ItemGroup) captures.get(i)).getItems();
                // Only the first saved option of the group is read; any further options of a text
                // group are ignored.
                return ((MediaFile) options.get(0)).getParentOptionValueId();

            }
        }

        return "";
    }


    /**
     * Builds a new array holding every entry of answers except index at; for [a, b, c] and at 1 it
     * returns [a, c], and an index outside the range returns a full copy.
     */
    private JSONArray withoutAnswerAt(int at) {

        JSONArray filteredArr = new JSONArray();
        // The length is read once before the loop, so the copy covers the array as it stood when
        // called.
        int n = answers.length();

        if (answers != null) {

            for (int i = 0; i < n; i++) {

                if (i != at) {
                    try {
                        filteredArr.put(answers.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return filteredArr;
    }


    /**
     * Drops from answers the object whose key matches the caption, ignoring case, so a group can
     * be answered again without a duplicate entry.
     */
    private Boolean removeAnswer(String caption) {

        JSONObject jsonObject;

        for (int i = 0; i < answers.length(); i++) {

            try {

                // Every entry is cast to JSONObject; answers only ever receives JSONObjects from
                // the three collectors.
                jsonObject = (JSONObject) answers.get(i);
                Iterator<String> keys = jsonObject.keys();

                while (keys.hasNext()) {

                    if (keys.next().equalsIgnoreCase(caption)) {
                        // A match replaces answers with a copy lacking entry i, so the group's
                        // earlier answer is gone before a new one is put.
                        answers = withoutAnswerAt(i);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Returns true whether or not anything was removed; none of the callers uses the result.
        return true;
    }


    /**
     * Fills the screen from the activity's current item and saved capture group; needs inflater,
     * viewFactory, imageLoader and the views from onCreateView to be set first, which is why
     * onCreateView calls it last.
     */
    private void populateViews() {

        String label;
        // Kept in the field so the later collectors and onItemSelected work on the same item's
        // groups that built the rows.
        item = ((MoveActivity) getActivity()).getCurrentItem();

        label = item.getLabel().trim();
        captionText.setText(label);

        label = "";
        CaptureGroup savedItem = ((MoveActivity) getActivity()).getCurrentCaptureGroup();

        // An empty saved image leaves the capture button and hint as the layout defines them.
        if (!savedItem.getImage().trim().equals("")) {
            // For a saved image name such as abc.jpg the URL becomes the API base followed by
            // image/resize/80/80/abc.jpg.
            photoUrl = ServerConfig.getApiUrl() + "image/resize/80/80/" + savedItem.getImage().trim();
            captureButton.setImageURI(null);
            imageLoader.displayImage(photoUrl, captureButton, imageOptions);
            captureHint.setText(getResources().getString(R.string.lab_change_photo));
        }

        label = savedItem.getComment();
        commentText.setText(label);

        // Only a saved "false" changes the switch, because the field and the switch already
        // default to fits all elevators.
        if (savedItem.getFitsElevators().trim().equalsIgnoreCase("false")) {
            fitsAllElevators = "false";
            fitsAllElevatorsSwitch.setChecked(false);
        }
        // Only a saved "true" turns the switch on, since disassembly starts as "false".
        if (savedItem.getDisassembly().trim().equalsIgnoreCase("true")) {
            disassembly = "true";
            disassemblySwitch.setChecked(true);
        }

        quantityText.setText(savedItem.getCount());
        itemId = item.getId();
        this.orderItemKey = savedItem.getKey();

        // One row is built per group, in the order the item lists them, with a divider before each
        // row and one after the last.
        ArrayList optionGroups = item.getItems();

        // Reset to 0 for each group, so a group with no saved choice opens on its prompt.
        int selectedPosition;
        for (int i = 0; i < optionGroups.size(); i++) {

            selectedPosition = 0;

            ViewGroup optionRowWrapper;

            // The group type, trimmed and compared without case, picks one of select, checkbox or
            // text; any other type falls to the last branch and is shown as a select row.
            if (((ItemGroup) optionGroups.get(i)).getType().trim().equalsIgnoreCase("select")) {


                // Each select row gets its own inflated layout, with no parent, and is added to
                // optionsWrapper at the end of the loop.
                optionRowWrapper = (ViewGroup) inflater.inflate(R.layout.option_select_row, null);
                Spinner detailsSpinner = ((Spinner) optionRowWrapper.findViewById(R.id.select_option_values));

                ArrayList options = ((ItemGroup) optionGroups.get(i)).getItems();
                ArrayList optionsText = new ArrayList();

                // Position 0 of the spinner holds the group prompt (getOptionName), so option j sits
                // at position j + 1. For example, with options A, B, C and B saved, the spinner
                // opens at 2. If several options are saved, the last one wins.
                optionsText.add(((ItemGroup) optionGroups.get(i)).getOptionName());

                for (int j = 0; j < options.size(); j++) {
                    optionsText.add(((MediaFile) options.get(j)).getName());

                    if (isOptionSelected(((ItemGroup) optionGroups.get(i)).getParentOptionId(), ((MediaFile) options.get(j)).getParentOptionValueId())) {
                        selectedPosition = j + 1;
                    }
                }

                // The list is copied to a String array and back into a new list before being
                // handed to the adapter.
                String[] spinnerarray = new String[optionsText.size()];
                spinnerarray = (String[]) optionsText.toArray(spinnerarray);

                ArrayList sparray = new ArrayList();
                Collections.addAll(sparray, spinnerarray);
                SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getActivity(), R.layout.adapter_spinner,
                        sparray, getActivity().getResources(), ((ItemGroup) optionGroups.get(i)).getOptionId());

                detailsSpinner.setAdapter(spinnerAdapter);
                // The option id is both the tag and an adapter argument. onItemSelected finds the
                // group by comparing the selected view's tag with getOptionId, so the two must stay
                // equal.
                detailsSpinner.setTag(((ItemGroup) optionGroups.get(i)).getOptionId());
                detailsSpinner.setOnItemSelectedListener(this);

            /* Requires */

                if (((ItemGroup) optionGroups.get(i)).getRequired().trim().equalsIgnoreCase("true")) {

                    // Only required groups get an entry; a select entry keeps the spinner so it
                    // can be checked by its option id later.
                    RequiredField selectFieldValue = new RequiredField(this);
                    selectFieldValue.setView(detailsSpinner);
                    selectFieldValue.setType("select");
                    selectFieldValue.setOptionId(((ItemGroup) optionGroups.get(i)).getOptionId());
                    selectFieldValue.setLabel(((ItemGroup) optionGroups.get(i)).getOptionName());

                    requiredFields.add(selectFieldValue);
                }

                // Setting the selection after the listener is attached lets onItemSelected record
                // the saved choice in answers as the screen opens.
                detailsSpinner.setSelection(selectedPosition);

            } else if (((ItemGroup) optionGroups.get(i)).getType().trim().equalsIgnoreCase("checkbox")) {

                // A checkbox group gets one wrapper holding a head row with the group name, then
                // one row per option.
                optionRowWrapper = (ViewGroup) inflater.inflate(R.layout.option_checkbox_row_wrapper, null);
                ArrayList optionsText = ((ItemGroup) optionGroups.get(i)).getItems();

                for (int j = 0; j < optionsText.size(); j++) {

                    ViewGroup optionRow = (ViewGroup) inflater.inflate(R.layout.option_checkbox_row, null);

                    // The head row is added before the first option only, so a group with no
                    // options shows neither head nor boxes.
                    if (j == 0) {

                        View headRow = inflater.inflate(R.layout.option_checkbox_row_head, null);
                        TextView headText = viewFactory.styleTextView(headRow.findViewById(R.id.text_box), true);
                        headText.setText(((ItemGroup) optionGroups.get(i)).getOptionName());
                        optionRowWrapper.addView(headRow);
                    }

                    // A divider is inflated for each option but added only between rows; with
                    // three options two dividers are shown.
                    View dividerView = inflater.inflate(R.layout.option_separator_view, null);
                    TextView rowText = viewFactory.styleTextView(optionRow.findViewById(R.id.text_box), false);

                    rowText.setText(((MediaFile) optionsText.get(j)).getName());

                    com.rey.material.widget.CheckBox checkbox = ((com.rey.material.widget.CheckBox)
                            optionRow.findViewById(R.id.check_box));

                    // collectCheckboxAnswers reads these tags. position holds the parent option id,
                    // id the value's parent option value id, and oid the option id.
                    checkbox.setTag(R.string.position, ((ItemGroup) optionGroups.get(i)).getParentOptionId());
                    checkbox.setTag(R.string.id, ((MediaFile) optionsText.get(j)).getParentOptionValueId());
                    checkbox.setTag(R.string.oid, ((ItemGroup) optionGroups.get(i)).getOptionId());

                    // The id is 2300 plus the option's index within its group, e.g. 2302 for the
                    // third box.
                    checkbox.setId(2300 + j);

                    checkbox.setOnCheckedChangeListener(this);

                    // A saved value ticks the box before it is added to the view, using the same
                    // parent option id and value match as the spinners.
                    if (isOptionSelected(((ItemGroup) optionGroups.get(i)).getParentOptionId(), ((MediaFile) optionsText.get(j)).getParentOptionValueId())) {
                        checkbox.setChecked(true);
                    }

                    optionRowWrapper.addView(optionRow);
                    if (optionsText.size() > j + 1) {
                        optionRowWrapper.addView(dividerView);
                    }

                    // All boxes of all groups go into one list; the tags tell the groups apart.
                    checkBoxes.add(checkbox);
                }

        /* Requires */

                if (((ItemGroup) optionGroups.get(i)).getRequired().trim().equalsIgnoreCase("true")) {

                    RequiredField checkboxGroupField = new RequiredField(this);
                    // A checkbox group has no single view. collectCheckboxAnswers checks it
                    // through the oid tag of each box, matched against this option id.
                    checkboxGroupField.setView(null);
                    checkboxGroupField.setType("checkbox");
                    checkboxGroupField.setOptionId(((ItemGroup) optionGroups.get(i)).getOptionId());
                    checkboxGroupField.setLabel(((ItemGroup) optionGroups.get(i)).getOptionName());
                    requiredFields.add(checkboxGroupField);
                }

            } else if (((ItemGroup) optionGroups.get(i)).getType().trim().equalsIgnoreCase("text")) {

                // A text group is a single EditText whose hint is the group name.
                optionRowWrapper = (ViewGroup) inflater.inflate(R.layout.option_text_row, null);
                EditText editText = viewFactory.styleEditText(optionRowWrapper.findViewById(R.id.text_box), false);
                editText.setHint(((ItemGroup) optionGroups.get(i)).getOptionName());
                // The tag is the option id, which collectTextAnswers uses to find the group this
                // field belongs to.
                editText.setTag(((ItemGroup) optionGroups.get(i)).getOptionId());
                // Pre-fills with the saved text, or an empty string when none was saved.
                editText.setText(getFirstOptionValue(((ItemGroup) optionGroups.get(i)).getParentOptionId()));
                textFields.add(editText);

               /* Requires */

                if (((ItemGroup) optionGroups.get(i)).getRequired().trim().equalsIgnoreCase("true")) {

                    RequiredField textFieldValue = new RequiredField(this);
                    textFieldValue.setView(editText);
                    textFieldValue.setType("text");
                    textFieldValue.setOptionId(((ItemGroup) optionGroups.get(i)).getOptionId());
                    textFieldValue.setLabel(((ItemGroup) optionGroups.get(i)).getOptionName());

                    requiredFields.add(textFieldValue);
                }


            } else {

                // Same spinner setup as the select branch, with the selection set before the
                // required entry is added.
                optionRowWrapper = (ViewGroup) inflater.inflate(R.layout.option_select_row, null);
                Spinner detailsSpinner = ((Spinner) optionRowWrapper.findViewById(R.id.select_option_values));

                ArrayList options = ((ItemGroup) optionGroups.get(i)).getItems();
                ArrayList optionsText = new ArrayList();

                optionsText.add(((ItemGroup) optionGroups.get(i)).getOptionName());

                for (int j = 0; j < options.size(); j++) {

                    optionsText.add(((MediaFile) options.get(j)).getName());
                    if (isOptionSelected(((ItemGroup) optionGroups.get(i)).getParentOptionId(), ((MediaFile) options.get(j)).getParentOptionValueId())) {
                        selectedPosition = j + 1;
                    }
                }

                String[] spinnerarray = new String[optionsText.size()];
                spinnerarray = (String[]) optionsText.toArray(spinnerarray);

                ArrayList sparray = new ArrayList();
                Collections.addAll(sparray, spinnerarray);

                SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getActivity(), R.layout.adapter_spinner,
                        sparray, getActivity().getResources(), ((ItemGroup) optionGroups.get(i)).getOptionId());

                detailsSpinner.setAdapter(spinnerAdapter);
                detailsSpinner.setTag(((ItemGroup) optionGroups.get(i)).getOptionId());
                detailsSpinner.setOnItemSelectedListener(this);
                detailsSpinner.setSelection(selectedPosition);

        /* Requires */

                if (((ItemGroup) optionGroups.get(i)).getRequired().trim().equalsIgnoreCase("true")) {

                    RequiredField selectFieldValue = new RequiredField(this);
                    selectFieldValue.setView(detailsSpinner);
                    selectFieldValue.setType("select");
                    selectFieldValue.setOptionId(((ItemGroup) optionGroups.get(i)).getOptionId());
                    selectFieldValue.setLabel(((ItemGroup) optionGroups.get(i)).getOptionName());

                    requiredFields.add(selectFieldValue);
                }

            }

            // This divider goes above the group's row, so rows are separated and the first has a
            // divider on top.
            View dividerView = inflater.inflate(R.layout.option_separator_view, null);
            optionsWrapper.addView(dividerView);
            optionsWrapper.addView(optionRowWrapper);
        }

        // Closes the list with a divider after the last group, so even an item with no groups
        // shows one divider.
        View dividerView = inflater.inflate(R.layout.option_separator_view, null);
        optionsWrapper.addView(dividerView);

    }


    /**
     * Adds one to the shown quantity; e.g. "3" becomes "4", and non-numeric text counts as 1 and
     * becomes "2".
     */
    private void increment() {
        if (this.quantityText != null) {
            this.quantityText.setText(Integer.toString(getQuantity() + 1));
        }
    }


    /**
     * Matches required entries by option id, trimming only the caption argument and ignoring case.
     */
    private void markUnfilled(String caption) {

        // A matching entry is marked unfilled; entries keep their place in the list.
        for (int j = 0; j < requiredFields.size(); j++) {
            if (caption.trim().equalsIgnoreCase(((RequiredField) requiredFields.get(j)).getOptionId())) {
                ((RequiredField) requiredFields.get(j)).setSelected(false);
            }
        }

    }


    /**
     * Takes one off the shown quantity but never goes below 1; e.g. "5" becomes "4" and "1" stays
     * "1".
     */
    private void decrement() {
        if (this.quantityText != null) {
            int qty;

            try {
                qty = getQuantity();
                // getQuantity handles unreadable text itself, so qty here is the parsed value or
                // 1.
                if (qty > 1) qty--;
            } catch (NumberFormatException numberFormatException) {
                qty = 1;
            }

            this.quantityText.setText(Integer.toString(qty));
        }
    }


    /**
     * Marks every required entry whose trimmed option id matches the caption, ignoring case, as
     * filled.
     */
    private void markFilled(String caption) {

        for (int j = 0; j < requiredFields.size(); j++) {
            if (((RequiredField) requiredFields.get(j)).getOptionId().trim().equalsIgnoreCase(caption)) {
                ((RequiredField) requiredFields.get(j)).setSelected(true);
            }
        }

    }


    /**
     * Parses the shown quantity after trimming; empty or non-numeric text, such as "abc", gives 1,
     * as does a missing view.
     */
    final int getQuantity() {
        int qty = 1;
        if (this.quantityText != null) {
            try {
                qty = Integer.parseInt(this.quantityText.getText().toString().trim());
            } catch (NumberFormatException numberFormatException) {
                qty = 1;
            }
        }

        return qty;
    }


    /**
     * Blocks saving only for select entries still unfilled, showing a toast with the first such
     * label; text and checkbox groups are checked by their own collectors.
     */
    private Boolean validateRequired() {

        for (int j = 0; j < requiredFields.size(); j++) {

            if (!((RequiredField) requiredFields.get(j)).getSelected()) {

                // An unfilled checkbox or text entry does not stop the loop here.
                if (((RequiredField) requiredFields.get(j)).getType().equalsIgnoreCase("select")) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            ((RequiredField) requiredFields.get(j)).getLabel() + " is required",
                            Toast.LENGTH_SHORT).show();

                    return false;
                }

            }

        }

        return true;
    }


    /**
     * Moves the text of each option field into answers and returns false if a required field is
     * left empty, leaving an error on that field.
     */
    private Boolean collectTextAnswers() {

        ArrayList itemAttributes = item.getItems();
        Boolean answered = true;

        for (int i = 0; i < textFields.size(); i++) {

            EditText editText = (EditText) textFields.get(i);


            // A field without a tag cannot be matched to a group and is skipped.
            if (editText.getTag() != null) {

                String blockId = editText.getTag().toString().trim();

                for (int j = 0; j < itemAttributes.size(); j++) {

                    String key = ((ItemGroup) itemAttributes.get(j)).getOptionId();
                    String caption = ((ItemGroup) itemAttributes.get(j)).getParentOptionId();

                    if (blockId.equalsIgnoreCase(key)) {

                        // The group's earlier answer is removed even when the new text is empty,
                        // so clearing a field clears its answer.
                        removeAnswer(caption);

                        JSONObject jsonObject = new JSONObject();

                        try {

                            String value = editText.getText().toString().trim();

                            // For group Notes with text " near door ", the trimmed value gives the
                            // object {Notes: "near door"}; the key is the group's parent option
                            // id.
                            if (!value.equals("")) {
                                jsonObject.put(caption, value);
                                editText.setError(null);

                            } else {

                                // An empty field only fails the save when its option id matches a
                                // required entry; an empty optional field just leaves no answer.
                                for (int k = 0; k < requiredFields.size(); k++) {

                                    if (key.trim().equalsIgnoreCase(((RequiredField) requiredFields.get(k)).getOptionId())) {

                                        ((EditText) ((RequiredField) requiredFields.get(k)).getView()).setError("required");
                                        answered = false;
                                    }

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An empty object, left when the text was blank, is not added to answers.
                        if (!jsonObject.toString().equalsIgnoreCase("{}")) {
                            answers.put(jsonObject);
                        }

                    }
                }
            }
        }

        return answered;
    }


    /**
     * Returns false, with a toast naming the group, as soon as it reaches an unchecked box of a
     * required group that has no box ticked. Nothing is added to answers in that case.
     */
    private Boolean collectCheckboxAnswers() {

        // Gathers every ticked box into one JSON object, with one array per group keyed by the
        // group's parent option id.
        ArrayList itemAttributes = item.getItems();
        JSONObject jsonObject = new JSONObject();

        JSONArray checkboxArray = new JSONArray();

        // Boxes are visited in the order they were built, so groups and their values keep the
        // screen order.
        for (int i = 0; i < checkBoxes.size(); i++) {

            com.rey.material.widget.CheckBox checkbox = (com.rey.material.widget.CheckBox) checkBoxes.get(i);

            // A ticked box adds its value id to its group's array; an unticked box only counts
            // toward the required check.
            if ((checkbox.getTag(R.string.id) != null) && checkbox.isChecked()) {

                Boolean answered = false;
                String key = checkbox.getTag(R.string.position).toString().trim();
                String value = checkbox.getTag(R.string.id).toString().trim();

                for (int j = 0; j < itemAttributes.size(); j++) {

                    String caption = ((ItemGroup) itemAttributes.get(j)).getParentOptionId();

                    if (key.equalsIgnoreCase(caption)) {

                        // Clears the group's earlier answer in answers; the combined object built
                        // here is added once at the end.
                        removeAnswer(caption);

                        // Each group collects its own answers.
                        checkboxArray = jsonObject.has(caption) ? jsonObject.optJSONArray(caption) : new JSONArray();
                        // optJSONArray returns the array already stored under the caption, so
                        // values accumulate; two ticked boxes a and b in group Color give {Color:
                        // [a, b]}.
                        if (!(value.equals(""))) {
                            checkboxArray.put(value);
                        }

                        // Only a group with at least one value is stored and counts as answered.
                        if (checkboxArray.length() > 0) {

                            try {
                                if (!checkboxArray.toString().equalsIgnoreCase("[]")) {
                                    jsonObject.put(caption, checkboxArray);
                                    answered = true;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                }

                // Marks the required entry whose option id equals the box's parent option id tag
                // as filled.
                if (answered) {
                    markFilled(key);
                }

            } else if ((checkbox.getTag(R.string.oid) != null) && !checkbox.isChecked()) {

                // The option id tag is what the required entries are keyed by, not the parent
                // option id.
                String key = checkbox.getTag(R.string.oid).toString().trim();

                for (int k = 0; k < requiredFields.size(); k++) {
                    // The toast appears only when the unticked box belongs to a required group and
                    // no other box of that group is ticked, so one tick anywhere in the group is
                    // enough.
                    if (key.trim().equalsIgnoreCase(((RequiredField) requiredFields.get(k)).getOptionId()) && !isGroupTicked(key)) {

                        Toast.makeText(getActivity().getApplicationContext(),
                                ((RequiredField) requiredFields.get(k)).getLabel() + " is required",
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }

            }

        }


        // The combined object is added once, holding every group with a tick; with no ticks at all
        // nothing is added.
        if (!jsonObject.toString().equalsIgnoreCase("{}")) {
            answers.put(jsonObject);
        }

        return true;

    }

    /**
     * Whether any box of the checkbox group with this option id is ticked.
     */
    private boolean isGroupTicked(String optionId) {
        // Compares the trimmed oid tag of each ticked box, ignoring case, so a tag stored with
        // spaces still matches.
        for (int i = 0; i < checkBoxes.size(); i++) {
            com.rey.material.widget.CheckBox box = (com.rey.material.widget.CheckBox) checkBoxes.get(i);
            if (box.isChecked() && optionId.equalsIgnoreCase(String.valueOf(box.getTag(R.string.oid)).trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Formats the current local time for the analytics event.
     */
    final String timestamp() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int amPm = calendar.get(Calendar.AM_PM);
        // Fields are not padded and the last part is Calendar.AM_PM, 0 or 1; e.g. 14:05:09 gives
        // "14:5:9 - 1".
        return hour + ":" + minute + ":" + second + " - " + amPm;
    }

    /**
     * Hides the capture overlay and spinner, then shows the photo named by the activity, if any,
     * in the capture button.
     */
    public void refreshPhoto() {

        if ((progressBar != null) && lightBox != null) {
            lightBox.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
        // The string returned by getMoverName is parsed as a URI; when it is empty the button
        // keeps its current image.
        String photoUri = ((MoveActivity) getActivity()).getMoverName();

        // Clearing the image first makes the button load the new URI even if it equals the old
        // one.
        if (!photoUri.trim().equals("")) {

            captureButton.setImageURI(null);
            captureButton.setImageURI(Uri.parse(photoUri));
            captureHint.setText(getResources().getString(R.string.lab_change_photo));
        }
    }

    /**
     * Position 0 is the prompt. It clears the group's required flag and adds no answer. Position j
     * + 1 stores the parent option value id of option j under the parent option id.
     */
    @Override
    public void onItemSelected(Spinner view, View selectedView, int position, long id) {

        // Reads the current item's groups to match the spinner to its group through the option id.
        ArrayList itemAttributes = item.getItems();

        if ((selectedView != null)) {
            if (selectedView.getTag() != null) {

                String blockId = selectedView.getTag().toString().trim();

                for (int i = 0; i < itemAttributes.size(); i++) {

                    String caption = ((ItemGroup) itemAttributes.get(i)).getParentOptionId();
                    String key = ((ItemGroup) itemAttributes.get(i)).getOptionId();


                    // The selected view's tag is matched against option ids, ignoring case; the
                    // group found supplies the parent option id used as the answer key.
                    if (blockId.equalsIgnoreCase(key)) {

                        // Removes the earlier answer first, so choosing the prompt leaves the
                        // group with no answer at all.
                        removeAnswer(caption);

                        ArrayList itemAttributeGroup = ((ItemGroup) itemAttributes.get(i)).getItems();

                        JSONObject jsonObject = new JSONObject();
                        // Option j sits at spinner position j + 1; with options A, B, C, position
                        // 2 stores B's value id.
                        for (int j = 0; j < itemAttributeGroup.size(); j++) {

                            if (position == j + 1) {
                                try {
                                    // An option with an empty parent option value id produces no answer, and the
                                    // group is not marked filled.
                                    if (!((MediaFile) itemAttributeGroup.get(j)).getParentOptionValueId().trim().equals("")) {
                                        jsonObject.put(caption, ((MediaFile) itemAttributeGroup.get(j)).getParentOptionValueId().trim());
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else if (position == 0) {

                                // Runs once per option of the group when the prompt is chosen,
                                // each time clearing the same required entry.
                                markUnfilled(key);
                                Log.d("required_item_details", "position == 0");
                            }

                        }
                        // Only a real value is added; it also marks the group's required entry
                        // filled so validateRequired lets saving go on.
                        if (!jsonObject.toString().equalsIgnoreCase("{}")) {
                            answers.put(jsonObject);
                            markFilled(blockId);
                        }
                    }
                }
            }
        }

    }

    /**
     * Keeps the two switch fields in step with the switches, matching on the tags set in
     * onCreateView.
     */
    @Override
    public void onCheckedChanged(Switch view, boolean isChecked) {

        // A switch without a tag is ignored.
        if (view.getTag() != null) {
            String tag = view.getTag().toString().trim();
            if (tag.equalsIgnoreCase("switch_disassembly")) {
                disassembly = Boolean.toString(isChecked);

            } else if (tag.equalsIgnoreCase("switch_fits_all_elevators")) {
                fitsAllElevators = Boolean.toString(isChecked);
            }

        }

    }

    /**
     * The overlay is made visible both when the fade starts and when it ends.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (lightBox != null)
            lightBox.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (lightBox != null)
            lightBox.setVisibility(View.VISIBLE);
    }


    /**
     * Checkbox changes are not tracked as they happen; collectCheckboxAnswers reads each box's
     * state when saving.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }


    /**
     * Dispatches on the trimmed tag of the tapped view, using the tags set in onCreateView; a view
     * without a tag would throw here.
     */
    @Override
    public void onClick(View view) {

        String tag = view.getTag().toString().trim();

        // Back sends an analytics event, then asks the activity to go back.
        if (tag.equalsIgnoreCase("btn_back")) {
            /* Submit analytics */
            try {
                final JSONObject properties = new JSONObject();
                properties.put("Source", "Edit Item Page");
                properties.put("Type", "Back");
                properties.put("Time", timestamp());
                analytics.track("Navigation btn Clicked", properties);

            } catch (final JSONException e) {
                // A NullPointerException from tracking is swallowed so the back step below still
                // runs.
                throw new RuntimeException("Could not encode hour of the day in JSON");
            } catch (final NullPointerException e) {
            }

            // Any exception from going back is swallowed, leaving the screen as it is.
            try {
                getActivity().onBackPressed();
            } catch (Exception e) {
            }

        } else if (tag.equalsIgnoreCase("btn_add_new")) {

            // The comment is read here, at save time, for UpdateItemTask to use.
            comment = commentText.getText().toString().trim();

            // Text answers are gathered first; if a required text field is empty the checkbox
            // groups are not gathered, because the second call is skipped.
            if (collectTextAnswers() && collectCheckboxAnswers()) {
                // Only after both collectors succeed are the select groups checked, and only then
                // is the update started on the thread pool.
                if (validateRequired()) {
                    new UpdateItemTask(ItemDetailsFragment.this)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

        } else if (tag.equalsIgnoreCase("btn_delete")) {

            try {
                // Deleting needs confirmation; DeleteConfirmListener gets this fragment and
                // handles the yes answer, while no just closes the dialog.
                new AlertDialogBuilder(getActivity())
                        .setTitleText(getResources().getString(R.string.msg_delete_item_alert_title))
                        .setTitleColor(getResources().getColor(R.color.text_color_light))
                        .setMessageText(getResources().getString(R.string.msg_delete_alert_message))
                        .setPositiveButton(android.R.string.yes, new DeleteConfirmListener(this))
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (tag.equals("btn_plus")) {
            this.increment();

        } else if (tag.equals("btn_minus")) {
            this.decrement();

        } else if (tag.equals("new_capture")) {

            // Fades in the overlay and shows the spinner, then opens the camera after 800 ms
            // through OpenPictureRunnable so the fade can be seen.
            Animation fadeAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), android.R.anim.fade_in);
            fadeAnimation.setAnimationListener(this);
            lightBox.startAnimation(fadeAnimation);
            progressBar.setVisibility(View.VISIBLE);
            // The Handler is created on the thread running onClick and posts to its looper.
            new Handler().postDelayed(new OpenPictureRunnable(this), 800);

        } else if (tag.equalsIgnoreCase("btn_gallery")) {

            ((MoveActivity) getActivity()).exitToLaunch();

        }

    }


    /**
     * Sets up helpers the view code needs; the activity must be a MoveActivity, or the casts
     * throw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both helpers take the application context, so they do not hold on to the activity.
        viewFactory = new FontManager(getActivity().getApplicationContext());
        UploadStore uploadStore = new UploadStore(getActivity().getApplicationContext());
        analytics = ((MoveActivity) getActivity()).getMixpanel();
        // The item belongs to the last order in the upload store.
        orderId = uploadStore.getLastOrderId();

        // RGB_565 uses two bytes per pixel instead of four, and with memory and disk caching off
        // each display reloads the image, faded in over 200 ms.
        imageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .displayer(new FadeInBitmapDisplayer(200))
                .build();

        // The loader is a shared instance and must be configured elsewhere before displayImage is
        // used.
        imageLoader = ImageLoader.getInstance();
        inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    /**
     * Inflates the layout, finds and tags the controls, wires this fragment as their listener,
     * then fills them through populateViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflaterParam, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent, so the container is not used for layout params.
        View rootView = inflaterParam.inflate(R.layout.fragment_item_details, null);

        if (rootView != null) {

            // Kept for populateViews, which inflates the option rows with it.
            inflater = inflaterParam;

            TextView btnIncrement = viewFactory.styleTextView(rootView.findViewById(R.id.btn_increment), false);
            TextView btnDecrement = viewFactory.styleTextView(rootView.findViewById(R.id.txt_decrement), false);
            quantityText = viewFactory.styleTextView(rootView.findViewById(R.id.txt_qty), false);
            progressBar = (ProgressView) rootView.findViewById(R.id.progress_bar_loader);
            lightBox = rootView.findViewById(R.id.light_box);
            commentText = viewFactory.styleEditText(rootView.findViewById(R.id.comment_text), false);
            optionsWrapper = (LinearLayout) rootView.findViewById(R.id.options_wrapper);

            captureHint = viewFactory.styleTextView(rootView.findViewById(R.id.hint_capture), false);
            viewFactory.styleTextView(rootView.findViewById(R.id.hint_comment), false);
            viewFactory.styleTextView(rootView.findViewById(R.id.text_req_dis_assembly), false);
            viewFactory.styleTextView(rootView.findViewById(R.id.text_fits_all_elevators), false);
            viewFactory.styleTextView(rootView.findViewById(R.id.label_comments), false);

            captionText = viewFactory.styleTextView(rootView.findViewById(R.id.txt_caption), false);
            viewFactory.styleTextView(rootView.findViewById(R.id.msg_for_boxes), false);

            disassemblySwitch = (Switch) rootView.findViewById(R.id.option_req_dis_assembly);
            fitsAllElevatorsSwitch = (Switch) rootView.findViewById(R.id.option_fits_all_elevators);

            captureButton = (ImageButton) rootView.findViewById(R.id.ic_capture);

            // These tags are what onCheckedChanged(Switch, boolean) matches to tell the two
            // switches apart.
            disassemblySwitch.setTag("switch_disassembly");
            fitsAllElevatorsSwitch.setTag("switch_fits_all_elevators");

            captureButton.setOnClickListener(this);
            captureButton.setTag("new_capture");
            disassemblySwitch.setOnCheckedChangeListener(this);
            fitsAllElevatorsSwitch.setOnCheckedChangeListener(this);

            TextView btnAdd = viewFactory.styleTextView(rootView.findViewById(R.id.btn_save_changes), false);
            TextView btnDelete = viewFactory.styleTextView(rootView.findViewById(R.id.btn_delete), false);

            // Tapping the counter area is tagged btn_gallery, which calls exitToLaunch on the
            // activity.
            View counterWrapper = rootView.findViewById(R.id.counter_wrapper);
            counterWrapper.setOnClickListener(this);
            counterWrapper.setTag("btn_gallery");

            /* Back buttons */
            View buttonsWrapper = rootView.findViewById(R.id.back_buttons_wrapper);
            buttonsWrapper.setOnClickListener(this);
            buttonsWrapper.setTag("btn_back");

            btnDecrement.setOnClickListener(this);
            btnDecrement.setTag("btn_minus");

            btnIncrement.setOnClickListener(this);
            btnIncrement.setTag("btn_plus");

            btnAdd.setOnClickListener(this);
            btnAdd.setTag("btn_add_new");

            btnDelete.setOnClickListener(this);
            btnDelete.setTag("btn_delete");

            /* Status Bar */
            View statusBar = rootView.findViewById(R.id.footer_wrapper);
            TextView numOfPictures = viewFactory.styleTextView(rootView.findViewById(R.id.txt_no_pics), false);
            TextView numOfVideos = viewFactory.styleTextView(rootView.findViewById(R.id.txt_no_vid), false);
            // The picture and video counts shown in the footer come from stored preferences.
            numOfPictures.setText(PrefsUtil.getPreference("image_count", getActivity().getApplicationContext()));
            numOfVideos.setText(PrefsUtil.getPreference("video_count", getActivity().getApplicationContext()));


            // Reads the theme's action bar height, with 0 as the default, and recycles the
            // TypedArray as required after use.
            TypedArray abSize = getActivity().getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
            final int actionBarHeight = (int) abSize.getDimension(0, 0);
            abSize.recycle();


            // The layout listener gets this fragment, the root view, the action bar height and the
            // footer, and runs on every global layout pass.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this, rootView, actionBarHeight, statusBar));
        }

        // Called last so every view and the inflater it needs is already set; afterwards the
        // activity's mover name and current URL are cleared.
        this.populateViews();
        ((MoveActivity) getActivity()).setMoverName("");
        ((MoveActivity) getActivity()).setCurrentUrl("");
        return rootView;
    }

    /**
     * Hides the overlay and spinner started by the capture tap, so the screen does not stay
     * covered when paused.
     */
    @Override
    public void onPause() {
        if ((progressBar != null) && lightBox != null) {
            lightBox.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        super.onPause();
    }

    /**
     * Hides the overlay and spinner again on return, e.g. from the camera, before the fragment
     * resumes.
     */
    @Override
    public void onResume() {
        if ((progressBar != null) && lightBox != null) {
            lightBox.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        super.onResume();
    }


}
