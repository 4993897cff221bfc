/*
 * Drives the upload screen for a moving request. On each resume it either shows the
 * already-uploaded state, or reloads the saved move details from preferences, validates them and,
 * if a network is available, starts a CompressTask once. onTrigger, the VoidCallback entry, starts
 * a single UploadTask. upload then builds a multipart POST carrying the move details, one file and
 * a tracking code through the fragment's one HttpClient. onResult swaps in the finished layout
 * with call and feedback buttons, and the feedback form slides in and out using animation start
 * offsets as markers. Tracking events go to Mixpanel at each stage, and onDestroy deletes the zip
 * folder, cancels the tasks and shuts the client down.
 */
package com.norlaria.snapnmove.detail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PictureDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.UploadActivity;
import com.norlaria.snapnmove.interfaces.ApiEndpoints;
import com.norlaria.snapnmove.interfaces.BooleanCallback;
import com.norlaria.snapnmove.interfaces.VoidCallback;
import com.norlaria.snapnmove.database.CaptureStore;
import com.norlaria.snapnmove.database.UploadStore;
import com.norlaria.snapnmove.util.FontManager;
import com.norlaria.snapnmove.util.GcmRegistration;
import com.norlaria.snapnmove.util.PrefsUtil;
import com.norlaria.snapnmove.widget.dialog.AlertDialogBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import svg.SVGParser;

/**
 * Acts as its own listener for clicks, animations and the void and boolean callbacks handed to the
 * tasks, so all screen state lives in these fields. It must be hosted by an UploadActivity, since
 * onCreate, onResume and onClick cast getActivity() to that type.
 */
public class UploadFragment extends Fragment implements View.OnClickListener, Animation.AnimationListener, VoidCallback, BooleanCallback {

    Context appContext;
    private FontManager viewHelper;

    private ViewGroup topLayout;
    private ViewGroup inclusionLayout;
    private LayoutInflater inflater;
    UploadStore uploadStore;
    private CaptureStore fileStore;
    ImageView loaderIcon;
    TextView percentageText;
    TextView loadingText;
    private ImageView logo;
    private ImageView subLogo;

    /**
     * Each task field doubles as a run-once guard: checkNetworkAndStart and onTrigger create their
     * task only while the field is still null, and onDestroy cancels whichever ones are set.
     */
    private CompressTask readCompressTask;
    private UploadTask uploadTask;
    MarkAsUploadedTask markAsUploadedTask;
    private AlertDialogBuilder failureDialog;
    MixpanelAPI mixpanel;

    // state -- variables
    public String firstFilePath;
    /**
     * filePaths holds the capture file names returned by CaptureStore as Strings; firstFilePath
     * and lastFilePath are its first and last entries, set only when the list is non-empty.
     */
    public String lastFilePath = "";
    /**
     * Byte length of the file last passed to upload, also embedded in the tracking code.
     */
    public long fileSize = 0;
    ArrayList filePaths = new ArrayList();

    String zipFilePath = null;
    /**
     * loadAndValidate starts work only while isStarted is false and uploadProgress is 0.
     */
    Boolean isStarted = false;
    long uploadProgress = 0;

    /**
     * One client serves every request from this fragment; onDestroy shuts down its connection
     * manager.
     */
    private HttpClient httpClient = new DefaultHttpClient();
    private UploadActivity uploadActivity;
    private ViewGroup feedbackLayout;
    /**
     * feedbackOpened records that the feedback form has been inflated once; feedbackVisible tracks
     * whether it is currently slid up, which decides how handleBackPress behaves.
     */
    private Boolean feedbackOpened = false;
    private Boolean feedbackVisible = false;
    private EditText emailField;
    private EditText phoneField;
    private EditText feedbackField;
    private InputMethodManager inputMethodManager;
    /**
     * Prefilled into the feedback email field; onResult replaces it with a device account name
     * that matches the email pattern.
     */
    private String accountEmail = "";

    /**
     * The parking-to-door and stairs-to-building fields start blank because loadAndValidate
     * overwrites them only when the stored index parses as a number.
     */
    private String fromParkingTruckStatus,fromParkingToDoor = "",fromStairsToBuilding = "";
    private String toParkingTruckStatus,toParkingToDoor = "",toStairsToBuilding = "";

    String fromAddress, toAddress, fromAptNumber,fromFloorNumber, fromElevatorStatus ;
    String toAptNumber, toFloorNumber ,toElevatorStatus ;
    String dateApi, boxes ;
    public String comments ;
    private String currentLat, currentLon;


    /**
     * Sends one file with the move details as a multipart POST and returns the trimmed response
     * body, or null if building or executing the request throws. progressCallback is handed to
     * UploadEntity together with the multipart body. The call blocks on the network.
     */
    final String upload(String filename, UploadTask progressCallback) {

        String imageIDs = "";
        try {

            HttpPost httpPost = new HttpPost(ApiEndpoints.mediaIndexUrl);

            MultipartEntity paramRequest = new MultipartEntity();

            // The device's ANDROID_ID is sent as the "di" part.
            String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

            File source = new File(filename);
            String currLocation = "";

            // File.length() returns 0 for a file that does not exist, so fileSize becomes 0 here
            // rather than throwing.
            try {
                fileSize = source.length();
            }catch(Exception ex1){}

            try{
                // With no stored coordinates the "cl" part is sent as an empty string; otherwise
                // it is "lat,lon".
                if(currentLat != null && currentLon !=null)
                    currLocation = currentLat+","+currentLon;
            }catch(Exception ex3){}

            int deviceHeight = 0;
            int deviceWidth = 0;
            // Display metrics feed only the tracking code, so any failure here leaves both sizes
            // at 0 instead of aborting the upload.
            try {

                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                deviceHeight = dm.heightPixels;
                deviceWidth = dm.widthPixels;

            }catch(Exception htcErr){}

            int imageCount = filePaths.size();
            // Example: 3 paths, request id "R7", a 2048-byte file and a 1080x1920 portrait display
            // give "3-R7-2048-h-1920-w-1080".
            String trackingCode = imageCount+"-"+
                                        UploadActivity.requestId+"-"+fileSize+
                                    "-h-"+deviceHeight+
                                    "-w-"+deviceWidth;

            FileBody fileToUpload = new FileBody(source);

            // Every value below comes from fields that loadAndValidate fills, so it has to run
            // before this method; the "rt" part is always sent empty.
            paramRequest.addPart("id", new StringBody(UploadActivity.requestId));
            paramRequest.addPart("fad", new StringBody(fromAddress));
            paramRequest.addPart("fap", new StringBody(fromAptNumber));
            paramRequest.addPart("ff", new StringBody(fromFloorNumber));
            paramRequest.addPart("fe", new StringBody(fromElevatorStatus));
            paramRequest.addPart("fpft", new StringBody(fromParkingTruckStatus));
            paramRequest.addPart("fptd", new StringBody(fromParkingToDoor));
            paramRequest.addPart("fstb", new StringBody(fromStairsToBuilding));
            paramRequest.addPart("rt", new StringBody(""));
            paramRequest.addPart("tad", new StringBody(toAddress));
            paramRequest.addPart("tap", new StringBody(toAptNumber));
            paramRequest.addPart("tf", new StringBody(toFloorNumber));
            paramRequest.addPart("te", new StringBody(toElevatorStatus));
            paramRequest.addPart("tpft", new StringBody(toParkingTruckStatus));
            paramRequest.addPart("tptd", new StringBody(toParkingToDoor));
            paramRequest.addPart("tstb", new StringBody(toStairsToBuilding));
            paramRequest.addPart("md", new StringBody(dateApi));
            paramRequest.addPart("bx", new StringBody(boxes));
            paramRequest.addPart("cm", new StringBody(comments));
            // The file itself travels as the "zip" part alongside the text parts.
            paramRequest.addPart("zip", fileToUpload);
            paramRequest.addPart("di", new StringBody(android_id));
            paramRequest.addPart("cl", new StringBody(currLocation));
            paramRequest.addPart("tc", new StringBody(trackingCode));

            Log.d("REQ_PARAM -- start","upload started");
            Log.d("REQ_PARAM -- start",ApiEndpoints.mediaIndexUrl);

            Log.d("REQ_PARAM -- fadd --","-"+fromAddress);
            Log.d("REQ_PARAM -- fpft --",fromParkingTruckStatus);
            Log.d("REQ_PARAM -- fptd --",fromParkingToDoor);
            Log.d("REQ_PARAM -- fstb --",fromStairsToBuilding);

            Log.d("REQ_PARAM -- ----- --","-------");

            Log.d("REQ_PARAM -- tadd --","-"+toAddress);
            Log.d("REQ_PARAM -- tpft --",toParkingTruckStatus);
            Log.d("REQ_PARAM -- tptd --",toParkingToDoor);
            Log.d("REQ_PARAM -- tstb --",toStairsToBuilding);

            // The wrapper, not paramRequest, is what the POST sends as its entity.
            UploadEntity multipart = new UploadEntity(this, paramRequest, progressCallback);

            httpPost.setEntity(multipart);
            HttpResponse response = httpClient.execute(httpPost);

            imageIDs = readResponseBody(response);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("REQUEST_PARAMETERS", "898-"+e.getMessage());
            return null;
        }
        return imageIDs;
    }

    /**
     * Reads the entity line by line, joining lines with "\n", then trims. For example, a body of
     * "12\n34\n" comes back as "12\n34". Any Throwable, including a checked IOException, is
     * rethrown unchanged through sneakyThrow, so callers see the original exception without a
     * throws clause. In upload such a failure is caught and becomes null.
     */
    public static String readResponseBody(HttpResponse response) {
        String result = "";
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            // The for header assigns and tests in one step, stopping when readLine returns null at
            // end of stream.
            for (String line = ""; null != (line = reader.readLine());)
                result += line + "\n";
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
        return result.trim();
    }

    /**
     * Copies the saved "Moving From" and "Moving To" answers, the date, box count, comments and
     * last known coordinates from preferences into fields. It then checks the required ones and
     * either starts the work or shows a missing-information dialog. Runs on every onResume until
     * the activity reports the post as uploaded.
     */
    private void loadAndValidate() {

        fromAptNumber = PrefsUtil.getPreference("Moving From"+"_apt_number", appContext);
        fromFloorNumber = PrefsUtil.getPreference("Moving From"+"_floor_number", appContext);
        fromElevatorStatus = PrefsUtil.getPreference("Moving From"+"_elevator_status", appContext);
        fromParkingTruckStatus = PrefsUtil.getPreference("Moving From"+"_parking_for_truck_status", appContext);

        // The preference holds a position in the parking_to_door_api_value array, e.g. "2" selects
        // the third entry, and that array value is what gets sent.
        String fromptdIndex = PrefsUtil.getPreference("Moving From"+"_parking_to_door_index", appContext);
        ArrayList parkingToDoorValues = new ArrayList();
        String[] parkingToDoorResources = getActivity().getResources().getStringArray(R.array.parking_to_door_api_value);
        // The same lookup lists serve both the from and to indexes below.
        Collections.addAll(parkingToDoorValues, parkingToDoorResources);
        try {
            // A missing or non-numeric index leaves the field at its previous value, which is blank
            // on the first pass.
            fromParkingToDoor = (String)parkingToDoorValues.get(Integer.parseInt(fromptdIndex));
        }catch (NumberFormatException indexEx){}

        String fromstbIndex = PrefsUtil.getPreference("Moving From"+"_stairs_to_building_index", appContext);
        ArrayList stairToBuildingValues = new ArrayList();
        String[] stairToBuildingResources = getActivity().getResources().getStringArray(R.array.stair_to_building_api_value);
        Collections.addAll(stairToBuildingValues, stairToBuildingResources);

        try{
            fromStairsToBuilding = (String)stairToBuildingValues.get(Integer.parseInt(fromstbIndex));
        }catch (NumberFormatException indexEx){}

        fromAddress = PrefsUtil.getPreference("Moving From"+"_address", appContext);
        // A stored literal "null" string is treated as no address, which then fails the blank
        // check further down.
        if(fromAddress.equalsIgnoreCase("null"))
            fromAddress = "";

        toAptNumber = PrefsUtil.getPreference("Moving To"+"_apt_number", appContext);
        toFloorNumber = PrefsUtil.getPreference("Moving To"+"_floor_number", appContext);
        toElevatorStatus = PrefsUtil.getPreference("Moving To"+"_elevator_status", appContext);
        toParkingTruckStatus = PrefsUtil.getPreference("Moving To"+"_parking_for_truck_status", appContext);

        String toptdIndex = PrefsUtil.getPreference("Moving To"+"_parking_to_door_index", appContext);
        try{
            toParkingToDoor = (String)parkingToDoorValues.get(Integer.parseInt(toptdIndex));
        }catch (NumberFormatException indexEx){}

        String tostbIndex = PrefsUtil.getPreference("Moving To"+"_stairs_to_building_index", appContext);
        try{
            toStairsToBuilding = (String)stairToBuildingValues.get(Integer.parseInt(tostbIndex));
        }catch (NumberFormatException indexEx){}

        toAddress = PrefsUtil.getPreference("Moving To"+"_address", appContext);
        if(toAddress.equalsIgnoreCase("null"))
            toAddress = "";

        dateApi = PrefsUtil.getPreference("date_api", appContext);
        boxes = PrefsUtil.getPreference("boxes", appContext);
        comments = PrefsUtil.getPreference("comments",appContext);

        // The coordinates are used only to build the "cl" part in upload.
        currentLat = PrefsUtil.getPreference("CURRENT_LAT",appContext);
        currentLon = PrefsUtil.getPreference("CURRENT_LON",appContext);

        // Logs the start of re-validation; a NullPointerException while tracking is swallowed,
        // while a JSONException is turned into a RuntimeException.
        try {
            JSONObject tracking = new JSONObject();
            tracking.put("Source", "Upload");
            tracking.put("Status", "Started");
            tracking.put("Request Id", UploadActivity.requestId);
            tracking.put("Time", getTimestamp());
            /*** log past event */
            mixpanel.track("Re-validation", tracking);
        }
        catch (JSONException e) {

            throw new RuntimeException("Could not encode hour of the day in JSON");

        }catch (NullPointerException nullErr){}



        // Request id, both addresses and the move date must be present and not blank, and any one
        // missing blocks the upload. Floor, elevator, boxes and comments are not checked.
        Boolean validationPassed = true;


        if(UploadActivity.requestId == null ){
            validationPassed = false;
        }else{
            if(UploadActivity.requestId.trim().equals(""))
                validationPassed = false;
        }
        if(fromAddress == null ) {
            validationPassed = false;
        }
        else{
            if(fromAddress.trim().equals(""))
                validationPassed = false;
        }



        // Elevator answers stored as "true" or "false" in any case become "1" or "0"; other values
        // pass through unchanged.
        if(fromElevatorStatus != null ){

            if(fromElevatorStatus.trim().equalsIgnoreCase("true")){
                fromElevatorStatus = "1";
            }else if(fromElevatorStatus.trim().equalsIgnoreCase("false")){
                fromElevatorStatus = "0";
            }
        }


        if(toAddress == null ) {
            validationPassed = false;
        }else{
            if(toAddress.trim().equals(""))
                validationPassed = false;
        }


        if(toElevatorStatus != null ){

            if(toElevatorStatus.trim().equalsIgnoreCase("true")){
                toElevatorStatus = "1";
            }else if(toElevatorStatus.trim().equalsIgnoreCase("false")){
                toElevatorStatus = "0";
            }
        }


        if(dateApi == null ) {
            validationPassed = false;
        }else{
            if(dateApi.trim().equals(""))
                validationPassed = false;
        }


        // Three outcomes: valid and not yet started loads the file list and checks the network;
        // invalid shows the dialog; valid but already started or with progress does nothing, so a
        // resume mid-upload starts no second run.
        if(!isStarted && validationPassed && uploadProgress == 0) {

            /***Log finished event */
            try {
                JSONObject tracking = new JSONObject();
                tracking.put("Source", "Upload");
                tracking.put("Status", "Finished");
                tracking.put("Request Id", UploadActivity.requestId);
                tracking.put("Time", getTimestamp());
                /*** log past event */
                mixpanel.track("Re-validation", tracking);
            }
            catch (JSONException e) {
                throw new RuntimeException("Could not encode hour of the day in JSON");

            }catch (NullPointerException nullErr){}


            // The file list is refreshed right before compression starts, so captures added since
            // the last resume are included.
            filePaths = fileStore.getImageAndVideoFileNames();


            // With no files, firstFilePath keeps its prior value and lastFilePath stays "", yet
            // checkNetworkAndStart still runs.
            if(filePaths.size()>0){

                firstFilePath = (String) filePaths.get(0);
                lastFilePath = (String) filePaths.get(filePaths.size()-1);
            }
            Log.d("REQUEST_PARAMETERS", "13");
            checkNetworkAndStart();
        } else if(!validationPassed){

            // Error - Validation didn't pass. Show prompt.
            if(failureDialog == null) {

                /*** log event */
                try {
                    JSONObject tracking = new JSONObject();
                    tracking.put("Source", "Upload");
                    tracking.put("Status", "Failed");
                    tracking.put("Time", getTimestamp());
                    /*** log past event */
                    mixpanel.track("Re-validation", tracking);
                }
                catch (JSONException e) {
                    throw new RuntimeException("Could not encode hour of the day in JSON");

                }catch (NullPointerException nullErr){}


                // The dialog is built only while failureDialog is null and the field is not
                // cleared here, so later failing resumes do not show it again. OK goes to
                // RetryUploadListener and Cancel to BackOnClickListener, both bound to this
                // fragment.
                try {

                    // Show prompt - There was some missing information
                    failureDialog = new AlertDialogBuilder(getActivity());
                    final DialogInterface.OnClickListener retryUploadListener = new RetryUploadListener(this);
                    failureDialog.withTitle(getResources().getString(R.string.wng_upload_moving_info_missing_title)).withTextColor(getResources().getColor(R.color.text_color_light)).withMessage(getResources().getString(R.string.wng_upload_moving_info_missing_message)).setCancelable(false).setPositiveButton(R.string.wng_upload_alert_ok, retryUploadListener).setNegativeButton(getResources().getString(R.string.lab_cancel), new BackOnClickListener(this)).show();


                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Checks for an active network. If connected, it runs the GCM registration check and starts
     * the CompressTask once on the thread-pool executor; otherwise it shows a retry/cancel dialog.
     * Returns true whatever the outcome.
     */
    final Boolean checkNetworkAndStart() {

        ConnectivityManager connectivityManager = (ConnectivityManager) (uploadActivity.getApplicationContext()).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {

            Log.d("REQUEST_PARAMETERS", "15");
            new GcmRegistration(getActivity()).checkRegistration();

            if(readCompressTask == null) {
                Log.d("REQUEST_PARAMETERS", "15-3");

                readCompressTask = new CompressTask(this);
                readCompressTask.listener = this;
                // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
                // queuing behind them on the serial default executor.
                readCompressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }else{

            // Retry and cancel go to ReloadOnClickListener and ExitOnClickListener bound to this
            // fragment; the dialog is not cancelable, so those buttons are the only way out.
            try {

                AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                final DialogInterface.OnClickListener reloadOnClickListener = new ReloadOnClickListener(this);
                final DialogInterface.OnClickListener exitOnClickListener = new ExitOnClickListener(this);

                builder.withTitle(getResources().getString(R.string.wng_network_alert_title)).withTextColor(getResources().getColor(R.color.text_color_light)).withMessage(getResources().getString(R.string.wng_network_alert_message)).setCancelable(false).setPositiveButton(R.string.label_network_alert_retry, reloadOnClickListener).setNegativeButton(getResources().getString(R.string.lab_cancel), exitOnClickListener).show();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return true;
    }

    /**
     * Shown when the activity already reports the post as uploaded. The loader becomes a tick, the
     * body switches to the state-3 layout whose submit button hands both status texts to
     * QuoteFetchClickListener, and the percentage reads 100%. Any exception is only printed.
     */
    private void showSuccessState() {

        try {

            if(loaderIcon != null) {
                loaderIcon.clearAnimation();
                loaderIcon.setImageResource(R.drawable.ic_tick);
                loaderIcon.setBackgroundResource(R.drawable.selecter_btn_right);
            }

            if(inclusionLayout != null){

                View v = inflater.inflate(R.layout.include_upload_state_3, null);
                inclusionLayout.removeAllViews();
                inclusionLayout.addView(v);

                final TextView loadingText1 = viewHelper.styleText(v.findViewById(R.id.loading_text_1), false);

                final TextView loadingText2 = viewHelper.styleText(v.findViewById(R.id.loading_text_2), false);

                final TextView submitButton = viewHelper.styleText(v.findViewById(R.id.btn_save_changes), false);

                submitButton.setOnClickListener(new QuoteFetchClickListener(this, submitButton, loadingText2,loadingText1));
            }

            if(percentageText != null)
                percentageText.setText("100%");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides up the feedback form. The first call inflates it into feedbackLayout, wires its
     * cancel and send buttons and prefills the email; later calls only replay the slide-up
     * animation over the existing views. Nothing happens while inclusionLayout is null.
     */
    private void showFeedbackForm() {

        try {

            if(inclusionLayout != null){
                if(!feedbackOpened) {
                    View v = inflater.inflate(R.layout.include_upload_state_feedback, null);
                    // Tagging the form's root "no_action" makes taps on its background move focus
                    // away and hide the keyboard through onClick.
                    v.setTag("no_action");
                    v.setOnClickListener(this);

                    feedbackLayout.addView(v);

                    Animation transAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_up_form);
                    // A start offset of 0 marks this as the show animation; onAnimationStart and
                    // onAnimationEnd read the offset to decide visibility.
                    transAnim.setStartOffset(0);
                    transAnim.setAnimationListener(this);

                    feedbackLayout.startAnimation(transAnim);

                    feedbackOpened = true;
                    feedbackVisible = true;

                    viewHelper.styleText(v.findViewById(R.id.feedback_heading), false);


                    viewHelper.styleText(v.findViewById(R.id.info_heading_question), false);

                    emailField = viewHelper.styleEditText(v.findViewById(R.id.text_my_email_address), false);
                    emailField.setText(accountEmail);

                    feedbackField = viewHelper.styleEditText(v.findViewById(R.id.text_feedback_content), false);

                    phoneField = viewHelper.styleEditText(v.findViewById(R.id.text_my_phone_number), false);

                    final TextView hideButton = viewHelper.styleText(v.findViewById(R.id.btn_cancel_feedback), false);
                    hideButton.setTag("cancel_feedback");
                    hideButton.setOnClickListener(this);

                    final TextView sendFeedbackButton = viewHelper.styleText(v.findViewById(R.id.btn_send_feedback), false);
                    sendFeedbackButton.setTag("send_feedback");
                    sendFeedbackButton.setOnClickListener(this);

                }else{

                    feedbackVisible = true;
                    final Animation transAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_up_form);
                    transAnim.setStartOffset(0);
                    transAnim.setAnimationListener(this);

                    feedbackLayout.startAnimation(transAnim);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Slides the form down and resets it: the keyboard is hidden, feedback and phone are cleared,
     * and the email returns to accountEmail. The text fields are null until showFeedbackForm
     * inflates the form, and each caller reaches this only after that, through feedbackVisible or
     * the form's own buttons.
     */
    private void hideFeedbackForm() {

        final Animation transAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_down_form);
        // An offset of 1 ms marks the hide animation, so onAnimationEnd sets the layout to GONE.
        transAnim.setStartOffset(1);
        transAnim.setAnimationListener(this);
        feedbackLayout.startAnimation(transAnim);

        feedbackVisible = false;
        inputMethodManager.hideSoftInputFromWindow(feedbackLayout.getWindowToken(), 0);

        feedbackField.setError(null);
        feedbackField.setText("");
        emailField.setText(accountEmail);
        phoneField.setText("");
    }
    
    /**
     * Builds a plain time string of hour of day, minute, second and the Calendar AM_PM flag (0 or
     * 1), without zero padding. For example, 2:05:09 in the afternoon gives "14:5:9 - 1".
     */
    final String getTimestamp(){

        String timestamp = "";
        Calendar now = Calendar.getInstance();
        int h = now.get(Calendar.HOUR_OF_DAY);
        int m = now.get(Calendar.MINUTE);
        int s = now.get(Calendar.SECOND);
        int amPm = now.get(Calendar.AM_PM);
        timestamp = h+":"+m+":"+s+" - "+amPm;

        return timestamp;
    }
    
    /**
     * Deletes each entry in the demomover/zip folder on external storage. A non-empty subfolder
     * stays, since File.delete removes only files and empty folders, and nothing happens when the
     * folder does not exist.
     */
    final void deleteZipFiles() {

        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "demomover/zip");
        if(dir.isDirectory())
        {
            String[] children = dir.list();
            for (String aChildren : children) {

                File myFile = new File(dir, aChildren);
                myFile.delete();
            }
        }
    }
    
    /**
     * Starts the UploadTask the first time it is called, with this fragment as its listener; later
     * calls start nothing and only log a "Blocked-Upload" event.
     */
    @Override
    public void onTrigger() {

        if (uploadTask == null) {
            uploadTask = new UploadTask(this);
            uploadTask.listener = this;
            uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{

            try {
                JSONObject tracking = new JSONObject();
                tracking.put("Source", "Upload");
                tracking.put("Reason", "Already completed");
                tracking.put("Time", getTimestamp());
                /*** log past event */
                mixpanel.track("Blocked-Upload", tracking);
            }
            catch (JSONException e) {
                throw new RuntimeException("Could not encode hour of the day in JSON");

            }catch (NullPointerException nullErr){}

        }
    }

    /**
     * Forwards a progress count to the compress task, so it must be called only after
     * checkNetworkAndStart has created readCompressTask.
     */
    public void setProgress(int count) {

        readCompressTask.reportProgress(count);
    }

    /**
     * Switches to the finished layout. The loader returns to the wheel image, the logo moves to
     * the top with the sub logo below it, and the body gains call and feedback buttons whose tags
     * route clicks through onClick.
     */
    @Override
    public void onResult(Boolean result) {
        try {

            if(loaderIcon != null) {

                loaderIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                loaderIcon.setImageResource(R.drawable.ic_loader_wheel);
                loaderIcon.setBackgroundResource(android.R.color.transparent);
            }


            Pattern emailPattern = Patterns.EMAIL_ADDRESS;

            Account[] accounts = AccountManager.get(getActivity().getApplicationContext()).getAccounts();
            // Scans every device account and keeps the last name matching the email pattern; with
            // two matching accounts the second one's name wins, and with none accountEmail keeps
            // its previous value.
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    accountEmail = account.name;
                }
            }


            if(inclusionLayout != null){

                final View v = inflater.inflate(R.layout.include_upload_state_finished, null);

                // The weights split the leftover space of the parent LinearLayout 60 to 40 between
                // the top area and the body.
                float newTopLayoutWeight = 60;
                float newBodyLayoutWeight = 40;
                topLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,newTopLayoutWeight));
                inclusionLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,newBodyLayoutWeight));



                // Move the logo to the top, with the sub logo right below it
                int top_padding = (int)  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());




                // A 10 dp top margin is applied, e.g. 20 px at density 2.0. Passing 0 as the
                // anchor to addRule clears the BELOW and ABOVE rules, so ALIGN_PARENT_TOP alone
                // places the logo.
                RelativeLayout.LayoutParams logoLp = (RelativeLayout.LayoutParams) logo.getLayoutParams();
                logoLp.addRule(RelativeLayout.BELOW, 0);
                logoLp.addRule(RelativeLayout.ABOVE, 0);
                logoLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                logoLp.setMargins(0,top_padding,0,0);
                logo.setLayoutParams(logoLp);


                /*
                 * Position sub logo
                 */

                RelativeLayout.LayoutParams subLogoLp = (RelativeLayout.LayoutParams) subLogo.getLayoutParams();
                // Anchoring to logo.getId() keeps the sub logo directly under the moved logo; its
                // ABOVE rule is cleared the same way.
                subLogoLp.addRule(RelativeLayout.BELOW, logo.getId());
                subLogoLp.addRule(RelativeLayout.ABOVE,0);
                subLogo.setLayoutParams(subLogoLp);

                // The finished view replaces whatever state layout was showing before.
                inclusionLayout.removeAllViews();
                inclusionLayout.addView(v);

                viewHelper.styleText(v.findViewById(R.id.loading_text_1), false);

                viewHelper.styleSecondaryText(v.findViewById(R.id.txt_question), true);

                viewHelper.styleSecondaryText(v.findViewById(R.id.txt_answer), false);

                viewHelper.styleText(v.findViewById(R.id.loading_text_3), false);

                viewHelper.styleText(v.findViewById(R.id.loading_text_4), false);

                final TextView callUsButton = viewHelper.styleText(v.findViewById(R.id.btn_call_us), false);
                callUsButton.setTag("call_us");
                callUsButton.setOnClickListener(this);

                final TextView helpImproveButton = viewHelper.styleText(v.findViewById(R.id.btn_help_us_improve), false);
                helpImproveButton.setTag("help_us_improve");
                helpImproveButton.setOnClickListener(this);
            }

            if(percentageText != null)
                percentageText.setText("100%");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false when the press was consumed here by hiding a visible feedback form, and true
     * when the host should handle the back press itself.
     */
    public Boolean handleBackPress() {

        if(feedbackLayout != null) {

            if (feedbackVisible) {

                hideFeedbackForm();
                return false;
            }else{
                Log.d("view_Stub_visibility","gone");
            }
        }
        return true;
    }


    @Override
    public void onAnimationEnd(Animation animation) {
        if(animation.getStartOffset()==0) {

            feedbackLayout.setVisibility(View.VISIBLE);
            Log.d("feedback_form_show", "VISIBLE");

        }else if(animation.getStartOffset()==1) {
            feedbackLayout.setVisibility(View.GONE);
            Log.d("feedback_form_show", "gone");
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

        // The show animation must make the layout VISIBLE as it starts, or the slide-up would play
        // on a hidden view.
        if(animation.getStartOffset()==0) {
            feedbackLayout.setVisibility(View.VISIBLE);
            Log.d("feedback_form_show", "VISIBLE");
        }
    }

    /**
     * Dispatches on each view's string tag, compared ignoring case and surrounding spaces, so any
     * view wired to this listener needs a tag.
     */
    @Override
    public void onClick(View v) {
        String tag = v.getTag().toString().trim();

        if(tag.equalsIgnoreCase("no_action")){

            // Moving focus to the loader icon takes it off the text fields before the keyboard is
            // hidden.
            loaderIcon.requestFocus();
            inputMethodManager.hideSoftInputFromWindow(feedbackLayout.getWindowToken(), 0);

        }else if(tag.equalsIgnoreCase("call_us")){

            try {
                JSONObject tracking = new JSONObject();
                tracking.put("Source", "Upload");
                tracking.put("Time", getTimestamp());
                /*** log past event */
                mixpanel.track("Call", tracking);
            }
            catch (JSONException e) {
                throw new RuntimeException("Could not encode hour of the day in JSON");

            }catch (NullPointerException nullErr){}


            UploadActivity uploadActivity = ((UploadActivity) getActivity());
            uploadActivity.callSupport();

        }else if(tag.equalsIgnoreCase("help_us_improve")){

            showFeedbackForm();
        }else if(tag.equalsIgnoreCase("cancel_feedback")){

            hideFeedbackForm();
        }else if(tag.equalsIgnoreCase("send_feedback")){

            inputMethodManager.hideSoftInputFromWindow(feedbackLayout.getWindowToken(), 0);

            String email = emailField.getText().toString().trim();
            String content = feedbackField.getText().toString().trim();
            String phone = phoneField.getText().toString().trim();

            // Only non-blank feedback is passed to UploadActivity.sendRequest and closes the form;
            // blank feedback marks the field with an empty error and leaves it open. The tracking
            // event after this runs in both cases.
            if(!content.trim().equals("")){
                UploadActivity uploadActivity = ((UploadActivity) getActivity());
                uploadActivity.sendRequest(content,email,phone);
                hideFeedbackForm();
            }else{

                feedbackField.setError("");
            }


            /*** log past event */
            try {
                JSONObject tracking = new JSONObject();
                tracking.put("Source", "Upload");
                tracking.put("Time", getTimestamp());
                /*** log past event */
                mixpanel.track("FeedBack Sent", tracking);
            }
            catch (JSONException e) {
                throw new RuntimeException("Could not encode hour of the day in JSON");

            }catch (NullPointerException nullErr){}

        }
    }

    /**
     * Sets up stores, helpers and the Mixpanel instance from the host. onCreate runs before
     * onCreateView, so viewHelper is ready when the views are styled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getActivity().getApplicationContext();
        uploadStore = new UploadStore(appContext);
        fileStore = new CaptureStore(appContext);
        uploadActivity = (UploadActivity)getActivity();
        mixpanel = ((UploadActivity)getActivity()).getMixpanel();

        viewHelper = new FontManager(appContext);

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Inflates the screen and starts the body in state 0. It then paints a radial gradient sized
     * from the screen width and sizes both SVG logos from that same width.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;
        View rootView = inflater.inflate(R.layout.fragment_upload, container, false);

        inclusionLayout = (ViewGroup) rootView.findViewById(R.id.inclusion_layout);
        topLayout = (ViewGroup)rootView.findViewById(R.id.top_layout);
        feedbackLayout = (ViewGroup)rootView.findViewById(R.id.inclusion_feedback_layout);
        View v = inflater.inflate(R.layout.include_upload_state_0, null);

        inclusionLayout.addView(v);

        loadingText = viewHelper.styleText(v.findViewById(R.id.loading_text_1), false);
        loaderIcon = (ImageView) rootView.findViewById(R.id.ic_spinning_loader);
        percentageText = viewHelper.styleText(rootView.findViewById(R.id.percentage), false);

        View view = rootView.findViewById(R.id.wrapper);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // With COMPLEX_UNIT_PX the value comes back unchanged, so radius is simply the screen
        // width in pixels.
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, metrics.widthPixels, getResources().getDisplayMetrics());


        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{getResources().getColor(R.color.primary_grad_start), getResources().getColor(R.color.primary_grad_end)});
        gradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);

        // Example: a 1080 px wide screen gives a gradient radius of 990.
        gradient.setGradientRadius(radius - 90);

        // setBackground exists only from Jelly Bean on, so older versions use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

            view.setBackgroundDrawable(gradient);
        }else{

            view.setBackground(gradient);
        }

        logo = (ImageView) rootView.findViewById(R.id.img_logo);

        PictureDrawable logoPDraw = SVGParser.getSVGFromResource(getResources(), R.raw.logo).createPictureDrawable();
        // PictureDrawable draws through Canvas.drawPicture, which hardware-accelerated canvases do
        // not support on older API levels, so the view gets a software layer.
        logo.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        logo.setImageDrawable(logoPDraw);

        // Example: a 1080 px width gives a logo 540 px wide.
        int widthForLogo = (int) (radius / 2.0f);


        ViewGroup.LayoutParams logoLp = logo.getLayoutParams();
        logoLp.width = widthForLogo;



        subLogo =  (ImageView) rootView.findViewById(R.id.sub_logo);

        PictureDrawable subLogoPDraw = SVGParser.getSVGFromResource(getResources(), R.raw.snap_n_move).createPictureDrawable();
        subLogo.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        subLogo.setImageDrawable(subLogoPDraw);

        int percentReduction = 30;
        // Integer arithmetic trims 30%: 540 - 540*30/100 = 540 - 162 = 378 px for the sub logo.
        widthForLogo = widthForLogo - widthForLogo * percentReduction /100 ;


        ViewGroup.LayoutParams subLogoLp = subLogo.getLayoutParams();
        subLogoLp.width = widthForLogo;

        return rootView;
    }

    /**
     * Tear-down order: zip files are deleted first, then each task that was created is cancelled
     * with interruption, then the HTTP client's connections are closed. Each cancellation and the
     * shutdown has its own try, so one failure does not skip the rest.
     */
    @Override
    public void onDestroy() {

        deleteZipFiles();
        try {
            if (readCompressTask != null) {
                readCompressTask.cancel(true);
                Log.d("cancel_async_tasks", "read_n_compress");
                Log.d("cancel_async_tasks", "read_n_compress" + readCompressTask.getStatus());
            }
        }catch (Exception ce2){
            ce2.printStackTrace();
        }

        try {
            if (uploadTask != null) {
                uploadTask.cancel(true);
                Log.d("cancel_async_tasks", "upload");
                Log.d("cancel_async_tasks", "upload" + uploadTask.getStatus());
            }
        }catch (Exception ce2){
            ce2.printStackTrace();
        }
        try {
            if (markAsUploadedTask != null) {
                markAsUploadedTask.cancel(true);
                Log.d("cancel_async_tasks", "mark_as_upload");
                Log.d("cancel_async_tasks", "mark_as_upload" + markAsUploadedTask.getStatus());
            }
        }catch (Exception ce2){
            ce2.printStackTrace();
            Log.d("cancel_async_tasks_err", ce2.getMessage());

        }

        try { // http client cancel function
            // Releases the connections held by the shared client, including one used by an upload
            // still in progress.
            httpClient.getConnectionManager().shutdown();
        }catch (Exception ea){
            ea.printStackTrace();
            Log.d("cancel_async_tasks_http", "error" +ea.getMessage());
        }

        super.onDestroy();


    }

    /**
     * Each resume re-decides the screen: an already posted upload shows the success state;
     * otherwise loadAndValidate runs again, and its guards plus the null check on readCompressTask
     * keep a started run from being restarted.
     */
    @Override
    public void onResume() {
        super.onResume();

        // show success state or continue on
        UploadActivity activity = (UploadActivity) getActivity();

        if(activity.getPostUploaded()){
            showSuccessState();
        }else {
            loadAndValidate();
        }
    }

    // Rethrows the given throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked and erased, so the original object is thrown
        // as is. The RuntimeException return type only lets callers write "throw sneakyThrow(t)"
        // and is never actually returned.
        throw (T) thrown;
    }

}
