package com.norlaria.snapnmove.additem;

import android.app.Fragment;
import android.content.Context;
import android.content.res.TypedArray;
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

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.norlaria.snapnmove.MoveActivity;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.adapter.SpinnerAdapter;
import com.norlaria.snapnmove.database.UploadStore;
import com.norlaria.snapnmove.model.Folder;
import com.norlaria.snapnmove.model.ItemGroup;
import com.norlaria.snapnmove.model.MediaFile;
import com.norlaria.snapnmove.util.FontManager;
import com.norlaria.snapnmove.util.PrefsUtil;
import com.rey.material.widget.CheckBox;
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
 * Screen for adding one item: builds option rows from the activity's Folder, collects answers into
 * a JSON array keyed by each option's parent option id, and tracks which options are required.
 */
public class NewItemFragment extends Fragment implements View.OnClickListener, Animation.AnimationListener,
        CompoundButton.OnCheckedChangeListener, Spinner.OnItemSelectedListener, Switch.OnCheckedChangeListener {

    //Object to hold a list of required items
    private ArrayList requirements;

    //Wrapper for option collection view
    private LinearLayout optionsWrapper;

    //Object to hold inflater of current activity
    LayoutInflater inflater;

    //Current Item object to determine which component to build
    private Folder itemDetails;

    //Key of the current item, handed to the activity on capture
    String itemKey = "";


    //Value of elevator
    String fitsAllElevatorsValue = "true";
    //Value of disassembly
    String disassemblyValue = "false";

    //A JSON object to capture user entry data
    JSONArray answers = new JSONArray();

    //Object to capture the user's comment
    EditText commentField;

    //MixPanel Object
    MixpanelAPI analytics;

    //User's comment
    String comment = "";
    
    //An object to capture the TextView to display / Hide quantity
    private TextView quantityText;


    //TextView to display caption above each selection
    private TextView captionText;

    //Button showing the captured image
    private ImageButton captureButton;

    //Object to capture the Progress Bar displayed during capture
    private ProgressView progressBar;

    //Last submitted order id
    String orderId = "";

    //Object to capture the light box
    private View lightBox;

    //Custom font manager for all TextView and Edit Text views
    FontManager fontManager;

    //Object to capture all EditText on the Fragment
    private ArrayList textInputs;

    //Object to capture all CheckBoxes on the Fragment
    private ArrayList checkBoxes;

    //Input Manager
    InputMethodManager inputManager;


    /**
     * The three lists are only ever appended to by buildOptions, which adds to them each time it
     * runs.
     */
    public NewItemFragment() {
        textInputs = new ArrayList<>();
        checkBoxes = new ArrayList<>();
        requirements = new ArrayList<>();
    }


    /**
     * Deletes every stored answer whose key matches positionKey, ignoring case. JSON errors are
     * logged and skipped, and the result is always true.
     */
    private Boolean removeAnswerByKey(String positionKey) {
        JSONObject currentObject;
        for (int p = 0; p < answers.length(); p++) {
            try {
                currentObject = (JSONObject) answers.get(p);
                Iterator<?> keyFinder = currentObject.keys();
                while (keyFinder.hasNext()) {
                    String currentKey = (String) keyFinder.next();
                    if (currentKey.equalsIgnoreCase(positionKey)) {
                        answers = removeAnswerAt(p);
                    }
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }

        return true;
    }


    /**
     * Returns a new array holding every entry except index pos. A pos outside the range gives an
     * unchanged copy.
     */
    private JSONArray removeAnswerAt(int pos) {
        int len = answers.length();
        JSONArray resultingArray = new JSONArray();
        if (answers != null) {
            for (int i = 0; i < len; i++) {
                if (i != pos) {
                    try {
                        resultingArray.put(answers.get(i));
                    } catch (JSONException e) {
                      e.printStackTrace();
                    }
                }
            }
        }
        return resultingArray;
    }

    /**
     *
     * Build option lists
     */
    private void buildOptions() {

        //The options list we will inflate
        ViewGroup currentOption;

        // Needs inflater, captionText and optionsWrapper, which onCreateView sets before calling
        // this. The Folder comes from the activity.
        itemDetails = ((MoveActivity) getActivity()).getCurrentItem();

        captionText.setText(itemDetails.getLabel());


        // Kept for DelayedCaptureRunnable, which passes it to the capture screen.
        itemKey = itemDetails.getId();

        ArrayList options = itemDetails.getItems();
        for (int i = 0; i < options.size(); i++) {

            // The type text, trimmed and matched ignoring case, picks the row type: select,
            // checkbox or text.
            if ((((ItemGroup) options.get(i)).getType()).trim().equalsIgnoreCase("select")) {
                //Inflate a select row
                currentOption = (ViewGroup) inflater.inflate(R.layout.option_select_row, null);

                //Locate and setup  select picker
                Spinner currentSelect = (Spinner) currentOption.findViewById(R.id.select_option_values);
                ArrayList childOptions = ((ItemGroup) options.get(i)).getItems();

                //Build the select adapter
                ArrayList<String> optionsArrayList = new ArrayList<>();
                // Entry 0 is the prompt from getOptionName and children follow, so spinner position n
                // maps to child n-1.
                optionsArrayList.add(((ItemGroup) options.get(i)).getOptionName());
                for (int x = 0; x < childOptions.size(); x++) {
                    optionsArrayList.add(((MediaFile) childOptions.get(x)).getName());
                }

                String slectOptionArrays[] = optionsArrayList.toArray(new String[optionsArrayList.size()]);

                ArrayList<String> options_array = new ArrayList<>();
                Collections.addAll(options_array, slectOptionArrays);
                SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getActivity(), R.layout.adapter_spinner, options_array, getActivity().getResources(), ((ItemGroup) options.get(i)).getOptionId());
                currentSelect.setAdapter(spinnerAdapter);
                currentSelect.setTag(((ItemGroup) options.get(i)).getOptionId());
                currentSelect.setOnItemSelectedListener(this);

                //track this requirement for validation
                String requiredKey = ((ItemGroup) options.get(i)).getRequired();

                // A group counts as required only when getRequired() reads "true", ignoring case and
                // spaces.
                if (requiredKey.trim().equalsIgnoreCase("true")) {
                    Requirement requiredItem = new Requirement(this);
                    requiredItem.setView(currentSelect);
                    requiredItem.setType("select");
                    requiredItem.setOptionId(((ItemGroup) options.get(i)).getOptionId());
                    requiredItem.setLabel(((ItemGroup) options.get(i)).getOptionName());
                    requirements.add(requiredItem);
                }

            } else if ((((ItemGroup) options.get(i)).getType()).trim().equalsIgnoreCase("checkbox")) {
                //Inflate a checkbox options
                currentOption = (ViewGroup) inflater.inflate(R.layout.option_checkbox_row_wrapper, null);

                //Build the option checkboxes
                ArrayList childOptions = ((ItemGroup) options.get(i)).getItems();
                for (int x = 0; x < childOptions.size(); x++) {
                    //Inflate a checkbox row
                    ViewGroup inflatedOptions = (ViewGroup) inflater.inflate(R.layout.option_checkbox_row, null);
                    // The group header goes in once, above the first checkbox only.
                    if (x == 0) {
                        //Show the header row of this option
                        View separatorView = inflater.inflate(R.layout.option_checkbox_row_head, null);
                        TextView txtView = fontManager.styleTextView(separatorView.findViewById(R.id.text_box), true);
                        txtView.setText(((ItemGroup) options.get(i)).getOptionName());
                        currentOption.addView(separatorView);
                    }
                    View seperatorView = inflater.inflate(R.layout.option_separator_view, null);

                    TextView txtView = fontManager.styleTextView(inflatedOptions.findViewById(R.id.text_box), false);
                    txtView.setText(((MediaFile) childOptions.get(x)).getName());
                    CheckBox checkBox = (CheckBox) inflatedOptions.findViewById(R.id.check_box);
                    checkBox.setTag(R.string.position, ((ItemGroup) options.get(i)).getParentOptionId());
                    checkBox.setTag(R.string.id, ((MediaFile) childOptions.get(x)).getParentOptionValueId());
                    checkBox.setTag(R.string.oid, ((ItemGroup) options.get(i)).getOptionId());
                    // The first box in a group gets id 2300 and the third gets 2302. Numbering
                    // starts again in each group.
                    int checkBoxId = 2300 + x;
                    checkBox.setId(checkBoxId);
                    checkBox.setOnCheckedChangeListener(this);
                    currentOption.addView(inflatedOptions);

                    //Add option separator view
                    if (childOptions.size() > (x + 1)) {
                        // Separators go only between boxes, so three boxes get two separators.
                        currentOption.addView(seperatorView);
                    }

                    //Add checkbox to the checkboxes array;
                    checkBoxes.add(checkBox);

                }

                //track this requirement for validation
                //Check for required detail
                String requiredKey = ((ItemGroup) options.get(i)).getRequired();

                if (requiredKey.trim().equalsIgnoreCase("true")) {
                    Requirement requiredItem = new Requirement(this);
                    // A checkbox requirement has no single view, because its group can hold many
                    // boxes.
                    requiredItem.setView(null);
                    requiredItem.setType("checkbox");
                    requiredItem.setOptionId(((ItemGroup) options.get(i)).getOptionId());
                    requiredItem.setLabel(((ItemGroup) options.get(i)).getOptionName());
                    requirements.add(requiredItem);

                    Log.d("required_item_details", "check box " + i + " is required");

                }


            } else if ((((ItemGroup) options.get(i)).getType()).trim().equalsIgnoreCase("text")) {
                //Inflate a text box view
                currentOption = (ViewGroup) inflater.inflate(R.layout.option_text_row, null);
                EditText textField = fontManager.styleEditText(currentOption.findViewById(R.id.text_box), false);
                textField.setHint(((ItemGroup) options.get(i)).getOptionName());
                textField.setTag(((ItemGroup) options.get(i)).getOptionId());
                textInputs.add(textField);

                //track this requirement for validation
                String requiredKey = ((ItemGroup) options.get(i)).getRequired();

                if (requiredKey.trim().equalsIgnoreCase("true")) {
                    Requirement requiredItem = new Requirement(this);
                    requiredItem.setView(textField);
                    requiredItem.setType("text");
                    requiredItem.setOptionId(((ItemGroup) options.get(i)).getOptionId());
                    requiredItem.setLabel(((ItemGroup) options.get(i)).getOptionName());
                    requirements.add(requiredItem);
                }

            }  else {
                //Inflate a select row
                currentOption = (ViewGroup) inflater.inflate(R.layout.option_select_row, null);

                //Locate and setup  select picker
                Spinner currentSelect = (Spinner) currentOption.findViewById(R.id.select_option_values);
                // Any type not matched above is built as a select row, the same way as the
                // select branch.
                ArrayList childOptions = ((ItemGroup) options.get(i)).getItems();

                //Build the select adapter
                ArrayList<String> optionsArrayList = new ArrayList<>();
                optionsArrayList.add(((ItemGroup) options.get(i)).getOptionName());
                for (int x = 0; x < childOptions.size(); x++) {
                    optionsArrayList.add(((MediaFile) childOptions.get(x)).getName());
                }

                String slectOptionArrays[] = optionsArrayList.toArray(new String[optionsArrayList.size()]);

                ArrayList<String> options_array = new ArrayList<>();
                Collections.addAll(options_array, slectOptionArrays);
                SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getActivity(), R.layout.adapter_spinner, options_array, getActivity().getResources(), ((ItemGroup) options.get(i)).getOptionId());
                currentSelect.setAdapter(spinnerAdapter);
                currentSelect.setTag(((ItemGroup) options.get(i)).getOptionId());
                currentSelect.setOnItemSelectedListener(this);

                //track this requirement for validation
                String requiredKey = ((ItemGroup) options.get(i)).getRequired();

                if (requiredKey.trim().equalsIgnoreCase("true")) {
                    Requirement requiredItem = new Requirement(this);
                    requiredItem.setView(currentSelect);
                    requiredItem.setType("select");
                    requiredItem.setOptionId(((ItemGroup) options.get(i)).getOptionId());
                    requiredItem.setLabel(((ItemGroup) options.get(i)).getOptionName());
                    requirements.add(requiredItem);
                }

            }



            //Add a separator before the options
            //Insert thin Line
            View separatorView = inflater.inflate(R.layout.option_separator_view, null);
            // Each option row has a separator above it.
            optionsWrapper.addView(separatorView);

            //Add user the option instance
            optionsWrapper.addView(currentOption);

        }

        // A closing separator goes in after the last row, so N options get N+1 separators.
        View separatorView = inflater.inflate(R.layout.option_separator_view, null);
        optionsWrapper.addView(separatorView);

    }


    /**
     * Marks as unmet every requirement whose option id matches label.
     */
    private void clearRequirement(String label) {
        for (int i = 0; i < requirements.size(); i++) {
            if (label.trim().equalsIgnoreCase(((Requirement) requirements.get(i)).getOptionId())) {
                ((Requirement) requirements.get(i)).setSelected(false);
            }
        }
    }


    /**
     * There is no upper bound. Unreadable text counts as 1, so one tap shows 2.
     */
    private void increaseQuantity() {
        //First get the current quantity
        int currentQuantity = 1;
        if (quantityText != null) {
            currentQuantity = getQuantity();

            currentQuantity++;
            quantityText.setText(Integer.toString(currentQuantity));

        }
    }

    private void markRequirementMet(String requiredKey) {
        for (int i = 0; i < requirements.size(); i++) {
            if (((Requirement) requirements.get(i)).getOptionId().trim().equalsIgnoreCase(requiredKey)) {
                ((Requirement) requirements.get(i)).setSelected(true);
            }
        }
    }

    /**
     * The value never goes below 1. Unreadable text is reset to 1.
     */
    private void decreaseQuantity() {
        //First get the current quantity
        int currentQuantity = 1;
        if (quantityText != null) {
            try {
                currentQuantity = getQuantity();
                if (currentQuantity > 1) {
                    currentQuantity--;
                }

            } catch (NumberFormatException nfe) {
                //Do nothing
            }
            quantityText.setText(Integer.toString(currentQuantity));

        }
    }

    /**
     * Falls back to 1 when the field is missing or its trimmed text is not an integer.
     */
    final int getQuantity(){
        int currentQuantity = 1;
        if (quantityText != null) {
            try {
                currentQuantity = Integer.parseInt(quantityText.getText().toString().trim());

            } catch (NumberFormatException nfe) {
                //Do nothing
            }
        }
        return currentQuantity;
    }


    /**
     * Checks only "select" requirements. It shows a toast for the first one not yet selected and
     * stops there.
     */
    private Boolean validateSelections() {
        //Validate all required items have been entered
        //by the user

        for (int i = 0; i < requirements.size(); i++) {
            if (!((Requirement) requirements.get(i)).getSelected() && ((Requirement) requirements.get(i)).getType().equalsIgnoreCase("select")) {
                //The user did not give preference(s), return FALSE
                Toast.makeText(getActivity().getApplicationContext(), ((Requirement) requirements.get(i)).getLabel() + " is required", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }


    /**
     * For each text field, swaps its old answer for the trimmed text, keyed by the parent option id
     * of the option whose option id matches the field's tag. Returns false when a required field
     * is empty.
     */
    private Boolean collectTextAnswers() {
        Boolean allEntered = true;
        ArrayList options = itemDetails.getItems();
        for (int i = 0; i < textInputs.size(); i++) {
            EditText currentInput = (EditText)textInputs.get(i);
            String key = "";
            if (currentInput.getTag() != null) {
                String searchTag = currentInput.getTag().toString().trim();
                for (int x = 0; x < options.size(); x++) {
                    String currentTag = ((ItemGroup) options.get(x)).getOptionId();
                    String currentPostion = ((ItemGroup) options.get(x)).getParentOptionId();

                    if (searchTag.equalsIgnoreCase(currentTag)) {
                        key = currentPostion;

                        //Remove any previous value
                        removeAnswerByKey(key);

                        //Lets collect the selected items of the current selection
                        JSONObject answer = new JSONObject();
                        try {
                            String textValue = currentInput.getText().toString().trim();
                            if (!textValue.equals("")) {
                                answer.put(key, textValue);
                                currentInput.setError(null);
                            } else {
                                // An empty field is flagged only when a requirement has the same
                                // option id. Optional empty fields are left out without an error.
                                for(int it = 0; it < requirements.size(); it++) {
                                    if (currentTag.trim().equalsIgnoreCase(((Requirement)requirements.get(it)).getOptionId())) {
                                        //Highlight reason for the request failure
                                        ((EditText)((Requirement)requirements.get(it)).getView()).setError("required");
                                        allEntered = false;
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // An empty object means nothing was entered, so nothing is appended.
                        if (!answer.toString().equalsIgnoreCase("{}")) {
                            answers.put(answer);
                        }

                    }
                }
            }
        }

        return allEntered;
    }

    /**
     * Collects checked boxes into one answer object, one array per group. It stops with a toast
     * and returns false at an unchecked box of a required group that has no box ticked.
     */
    private Boolean collectCheckboxAnswers() {

        ArrayList options = itemDetails.getItems();
        Boolean noCheckedFound;

        JSONObject answer = new JSONObject();
        JSONArray insideData = new JSONArray();

        for (int i = 0; i < checkBoxes.size(); i++) {
            noCheckedFound = false;
            CheckBox currentCheckBox = (CheckBox)checkBoxes.get(i);

            String key = "";
            String value = "";
            // Only checked boxes that carry a value tag are collected.
            if (currentCheckBox.getTag(R.string.id) != null && currentCheckBox.isChecked()) {

                String searchPosition = currentCheckBox.getTag(R.string.position).toString().trim();
                String searchCheckBoxValue = currentCheckBox.getTag(R.string.id).toString().trim();
                for (int x = 0; x < options.size(); x++) {
                    String currentPostion = ((ItemGroup) options.get(x)).getParentOptionId();
                    String currentTag = ((ItemGroup) options.get(x)).getParentOptionId();

                    if (searchPosition.equalsIgnoreCase(currentPostion)) {
                        key = currentTag;


                        //Remove any previous value
                        removeAnswerByKey(key);

                        //Lets collect the selected items of the current selection
                        try {
                            insideData = answer.has(key) ? answer.getJSONArray(key) : new JSONArray();
                            value = searchCheckBoxValue;
                            if (!value.equals("")) {
                                insideData.put(value);
                            }

                            if (insideData.length() > 0) {
                                if (!insideData.toString().equalsIgnoreCase("[]")) {
                                    answer.put(key, insideData);
                                    noCheckedFound = true;

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
                if (noCheckedFound) {
                    markRequirementMet(searchPosition);
                }
            } else if (currentCheckBox.getTag(R.string.oid) != null && (!currentCheckBox.isChecked())){
                //Checkbox not selected, check for required
                String optionId = currentCheckBox.getTag(R.string.oid).toString().trim();
                for(int xi = 0; xi < requirements.size(); xi++) {
                    if (optionId.trim().equalsIgnoreCase(((Requirement)requirements.get(xi)).getOptionId()) && !isGroupTicked(optionId)) {
                        Toast.makeText(getActivity().getApplicationContext(), ((Requirement) requirements.get(xi)).getLabel() + " is required", Toast.LENGTH_SHORT).show();
                        return false;
                    }

                }
            }
        }

        // Adds a single object holding every collected checkbox group, and only when it has
        // content.
        if (!answer.toString().equalsIgnoreCase("{}")) {
            answers.put(answer);
        }
        return true;
    }


    /**
     * Whether any box of the checkbox group with this option id is ticked.
     */
    private boolean isGroupTicked(String optionId) {
        for (int i = 0; i < checkBoxes.size(); i++) {
            CheckBox box = (CheckBox) checkBoxes.get(i);
            if (box.isChecked() && optionId.equalsIgnoreCase(String.valueOf(box.getTag(R.string.oid)).trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get a string for the current timestamp
     *
     * @return - Current time stamp string
     */
    final String currentTimeStamp() {
        // Output is not zero-padded, for example "14:5:9 - 1".
        Calendar c = Calendar.getInstance();
        String currentTime = "";
        int hrOfTheDay, minute, seconds;
        hrOfTheDay = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        seconds = c.get(Calendar.SECOND);
        currentTime = Integer.toString(hrOfTheDay) + ":" + Integer.toString(minute) + ":" + Integer.toString(seconds);

        // Calendar.AM_PM is 0 for AM and 1 for PM, so a digit is appended, not text.
        currentTime += " - " + Integer.toString(c.get(Calendar.AM_PM));
        return currentTime;
    }

    /**
     * Hides the capture overlay, then shows the image whose URI string the activity holds under
     * getMoverName. An empty string leaves the button unchanged.
     */
    public void refreshCapturedImage() {
        if (progressBar != null && lightBox != null) {
            lightBox.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        String capturedImageUri = ((MoveActivity)getActivity()).getMoverName();
        if (!capturedImageUri.trim().equals("")) {
            // Clearing first makes the view reload even when the same URI string is set again.
            captureButton.setImageURI(null);
            captureButton.setImageURI(Uri.parse(capturedImageUri));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Hide the keyboard completely
        try {
            // Any failure here, for example a missing view or window, is ignored.
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        } catch(Exception ex) {
            //do nothing
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        //Do nothing now
    }


    @Override
    public void onClick(View currentView) {
        // Every clickable view is given a string tag in onCreateView, and the action is chosen by
        // that tag.
        String searchTag = currentView.getTag().toString().trim();
        if (searchTag.equalsIgnoreCase("btn_back")) {
            //Track MixPanel event: Back Button Clicked
            try {
                JSONObject navigationSource = new JSONObject();
                navigationSource.put("Source", "Add Item Page");
                navigationSource.put("Type", "Back");
                navigationSource.put("Time", currentTimeStamp());
                // A null analytics object ends in the NullPointerException catch below, so
                // tracking is skipped silently.
                analytics.track("Navigation btn Clicked", navigationSource);
            } catch (JSONException e) {
                // A JSON encoding error is thrown again as unchecked.
                throw new RuntimeException("Could not encode hour of the day in JSON");
            } catch (NullPointerException npe) {
                //Do nothing
            }

            //Close this fragment
            try {
                getActivity().onBackPressed();
            } catch (Exception ex) {
                //Do nothing
            }


        } else if (searchTag.equalsIgnoreCase("btn_add_new")) {

            //First collect the comment
            comment = commentField.getText().toString().trim();

            //Collect applicable details input answers
            Boolean collectText = collectTextAnswers();
            // Runs in order: text, then checkboxes, then selects. The first failure stops the
            // chain, and the upload task starts only when all three pass.
            if (collectText) {
                Boolean collecteChechkbox = collectCheckboxAnswers();
                if (collecteChechkbox) {
                    Boolean selectedValidation = validateSelections();
                    if (selectedValidation) {
                        //Send the item in the background
                        new AddItemTask(NewItemFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        } else if (searchTag.equals("btn_plus")) {
            increaseQuantity();
        } else if (searchTag.equals("btn_minus")) {
            decreaseQuantity();
        } else if (searchTag.equals("new_capture")) {

            // The overlay fades in and the progress bar shows before the screen changes.
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), android.R.anim.fade_in);
            fadeIn.setAnimationListener(this);
            lightBox.startAnimation(fadeIn);

            progressBar.setVisibility(View.VISIBLE);

            // After 800 ms the activity switches to the capture screen.
            Handler mHandler = new Handler();

            //Prepare the camera and capture image
            mHandler.postDelayed(new DelayedCaptureRunnable(this), 800);
        } else if (searchTag.equalsIgnoreCase("btn_gallery")) {
            ((MoveActivity)getActivity()).exitToLaunch();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Initialize the font manager
        fontManager = new FontManager(getActivity().getApplicationContext());

        //Get the last submitted order id
        UploadStore uploadStore = new UploadStore(getActivity().getApplicationContext());
        analytics = ((MoveActivity)getActivity()).getMixpanel();


        // Read once, when the fragment is created.
        orderId = uploadStore.getLastOrderId();

        //Initialize the input manager
        inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        //Setup the content view for this fragment
        View root = inflater.inflate(R.layout.fragment_new_item_details, null);

        if (root != null) {

            // Kept for buildOptions, which inflates option rows with it.
            this.inflater = inflater;

            //Text buttons
            TextView plus, minus;


            plus = fontManager.styleTextView(root.findViewById(R.id.btn_increment), false);
            minus = fontManager.styleTextView(root.findViewById(R.id.txt_decrement), false);
            quantityText = fontManager.styleTextView(root.findViewById(R.id.txt_qty), false);

            //EditText
            commentField = fontManager.styleEditText(root.findViewById(R.id.comment_text), false);

            //update wrapper
            optionsWrapper = (LinearLayout) root.findViewById(R.id.options_wrapper);


            //Text labels
            fontManager.styleTextView(root.findViewById(R.id.hint_capture), false);

            fontManager.styleTextView(root.findViewById(R.id.hint_comment), false);

            progressBar = (ProgressView)root.findViewById(R.id.progress_bar_loader);

            lightBox = root.findViewById(R.id.light_box);

            //Text labels
            fontManager.styleTextView(root.findViewById(R.id.text_req_dis_assembly), false);

            fontManager.styleTextView(root.findViewById(R.id.text_fits_all_elevators), false);

            fontManager.styleTextView(root.findViewById(R.id.label_comments), false);

            captionText = fontManager.styleTextView(root.findViewById(R.id.txt_caption), false);

            fontManager.styleTextView(root.findViewById(R.id.msg_for_boxes), false);

            Switch sw_dis_assembly = (Switch) root.findViewById(R.id.option_req_dis_assembly);
            Switch sw_fits_all_elevators = (Switch) root.findViewById(R.id.option_fits_all_elevators);

            sw_dis_assembly.applyStyle(R.style.SimpleSwitch);

            sw_fits_all_elevators.applyStyle(R.style.SimpleSwitch);

            captureButton = (ImageButton) root.findViewById(R.id.ic_capture);

            // These tags tell the switch callback which switch changed.
            sw_dis_assembly.setTag("switch_disassembly");
            sw_fits_all_elevators.setTag("switch_fits_all_elevators");

            captureButton.setOnClickListener(this);
            captureButton.setTag("new_capture");

            //Set listener
            sw_dis_assembly.setOnCheckedChangeListener(this);
            sw_fits_all_elevators.setOnCheckedChangeListener(this);

            //Button text
            TextView done = fontManager.styleTextView(root.findViewById(R.id.btn_save_changes), false);


            //Images counter layout
            View imageCounter;
            imageCounter = root.findViewById(R.id.counter_wrapper);
            imageCounter.setOnClickListener(this);
            imageCounter.setTag("btn_gallery");

            //ImageButton back button
            View imageComeBack;
            imageComeBack = root.findViewById(R.id.back_buttons_wrapper);
            imageComeBack.setOnClickListener(this);
            imageComeBack.setTag("btn_back");


            //Add onclick listener
            minus.setOnClickListener(this);
            minus.setTag("btn_minus");
            plus.setOnClickListener(this);
            plus.setTag("btn_plus");

            //For the done button
            done.setOnClickListener(this);
            done.setTag("btn_add_new");

            TextView btn_no_pics = fontManager.styleTextView(root.findViewById(R.id.txt_no_pics), false);

            TextView btn_no_vid = fontManager.styleTextView(root.findViewById(R.id.txt_no_vid), false);

            //Update max quantity and pics present
            String maxQty = PrefsUtil.getPreference("image_count", getActivity().getApplicationContext());
            btn_no_pics.setText(maxQty);

            String maxVid = PrefsUtil.getPreference("video_count", getActivity().getApplicationContext());
            btn_no_vid.setText(maxVid);

            //Setup keyboard listener
            //GetMax Height
            TypedArray styledAttributes =  getActivity().getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
            // The action bar height is passed on so the keyboard check leaves it out of the height
            // gap.
            int toolbarHeight = (int) styledAttributes.getDimension(0, 0);
            styledAttributes.recycle();

            root.getViewTreeObserver().addOnGlobalLayoutListener(new NewItemKeyboardListener(this, root, toolbarHeight, done));



        }

        // Runs after all views are bound. Afterwards the mover name and URL are cleared, so
        // refreshCapturedImage shows nothing until a new capture sets them.
        buildOptions();

        ((MoveActivity)getActivity()).setMoverName("");
        ((MoveActivity)getActivity()).setCurrentUrl("");

        return root;
    }


    @Override
    public void onAnimationEnd(Animation anim) {
        // The overlay stays visible once the fade ends.
        if (lightBox != null) {
            lightBox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation anim) {

    }

    @Override
    public void onAnimationStart(Animation anim) {
        // The overlay is made visible as soon as the fade starts.
        if (lightBox != null) {
            lightBox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        //Removed image capture view if any
        if (progressBar != null && lightBox != null) {
            // Keeps the capture overlay from staying up when the fragment leaves the screen.
            lightBox.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        //Removed image capture view if any
        if (progressBar != null && lightBox != null) {
            // Coming back from capture always starts with the overlay hidden.
            lightBox.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
        super.onResume();
    }

    /**
     * Spinner selection: replaces the answer for the option whose option id matches the view's tag.
     * Position 0 is the prompt, so it clears that requirement. Any other position stores the
     * chosen child's parent option value id.
     */
    @Override
    public void onItemSelected(Spinner widget, View view, int position, long id) {
        String searchTag = "";
        String currentTag = "";
        String currentPostion = "";
        ArrayList options = itemDetails.getItems();
        if (view != null) {

            if (view.getTag() != null) {
                searchTag = view.getTag().toString().trim();
                for (int x = 0; x < options.size(); x++) {
                    currentPostion = ((ItemGroup) options.get(x)).getParentOptionId();
                    currentTag = ((ItemGroup) options.get(x)).getOptionId();
                    if (searchTag.equalsIgnoreCase(currentTag)) {

                        //Remove any previous value
                        removeAnswerByKey(currentPostion);

                        //Lets collect the selected items of the current selection
                        ArrayList multiItem = ((ItemGroup) options.get(x)).getItems();
                        JSONObject answer = new JSONObject();
                        for (int m = 0; m < multiItem.size(); m++) {
                            // Position 2 picks child index 1, because entry 0 of the adapter is
                            // the prompt.
                            if (position == (m + 1)) {
                                //Selected this item, register as answer
                                try {
                                    // A child with a blank parent option value id stores no answer.
                                    if (!((MediaFile) multiItem.get(m)).getParentOptionValueId().trim().equals("")) {
                                        answer.put(currentPostion, ((MediaFile) multiItem.get(m)).getParentOptionValueId().trim());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else if (position == 0) {
                                //This is an initial view, clear the required flag
                                clearRequirement(currentTag);
                            }
                        }
                        // Only a real selection counts toward the requirement.
                        if (!answer.toString().equalsIgnoreCase("{}")) {
                            answers.put(answer);
                            markRequirementMet(searchTag);
                        }

                    }
                }

            }

        }
    }

    /**
     * Switch callback. It is told apart by the tag set in onCreateView.
     */
    @Override
    public void onCheckedChanged(Switch widget, boolean checked) {
        if (widget.getTag() != null) {
            String searchTag = widget.getTag().toString().trim();
            if (searchTag.equalsIgnoreCase("switch_disassembly")) {
                // Stored as the string "true" or "false".
                disassemblyValue = Boolean.toString(checked);

            } else if (searchTag.equalsIgnoreCase("switch_fits_all_elevators")) {
                fitsAllElevatorsValue = Boolean.toString(checked);
            }
        }
    }
}
