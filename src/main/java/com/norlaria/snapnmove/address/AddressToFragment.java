/*
 * Collects the drop-off address and its details (apartment and floor numbers, two switches, two
 * spinner choices) and stores them in preferences under "Moving To_" keys. The address is typed
 * into an autocomplete box; fetchSuggestions queries the Places autocomplete endpoint and refills
 * placeIds in the same order as the descriptions it returns, and onItemClick uses the clicked
 * position to start PlaceDetailsTask with that place id. In onResume, initMap looks up the map
 * fragment, either requesting the map or posting AddressToMapFragmentRunnable after 500 ms, and
 * onMapReady then runs setupMap and loads saved or current coordinates into showLocation. Fields
 * go back to preferences from saveFields on view destruction and on one back path, and from the
 * save button before the move date screen opens in the host activity that moveMode names.
 */
package com.norlaria.snapnmove.address;

import com.norlaria.snapnmove.common.ServerConfig;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.norlaria.snapnmove.LaunchActivity;
import com.norlaria.snapnmove.MoveActivity;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.adapter.PlainSpinnerAdapter;
import com.norlaria.snapnmove.util.AppFlags;
import com.norlaria.snapnmove.util.FontManager;
import com.norlaria.snapnmove.util.PrefsUtil;
import com.norlaria.snapnmove.widget.FocusListenSpinner;
import com.norlaria.snapnmove.widget.MapFragment;
import com.norlaria.snapnmove.widget.MapReadyListener;
import com.rey.material.widget.Button;
import com.rey.material.widget.Switch;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressToFragment extends Fragment
        implements LocationListener, View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener
        , TextView.OnEditorActionListener, MapReadyListener {

    /**
     * 0 when the host is LaunchActivity, 1 when it is MoveActivity; recomputed in onCreate and
     * onResume. Being static, it is one value shared by every instance of this class.
     */
    private static int moveMode = 0;
    /**
     * Runs the delayed map lookup retry; onPause removes that callback from it.
     */
    private final Handler handler = new Handler();
    /**
     * Place ids from the last successful autocomplete response, in the same order as the
     * descriptions fetchSuggestions returned; onItemClick reads it with the clicked position.
     */
    private ArrayList placeIds = new ArrayList();
    private LayoutInflater layoutInflater;
    private FontManager fontManager;
    private LinearLayout hintContainer;
    /**
     * Drop-off text. "" means nothing chosen, while the literal string "null" marks an address the
     * user erased; loadCurrentLocation and restoreFields keep that marker instead of filling the
     * box.
     */
    String address = "";
    /**
     * Coordinates are kept as strings, exactly as read from and written to preferences, and are
     * only parsed in showLocation.
     */
    String latitude = "";
    String longitude = "";
    /**
     * Set to true by setupMap once a map object exists; loadMovingToLocation and
     * loadCurrentLocation only call showLocation after that.
     */
    Boolean mapInitialized = false;
    /**
     * Mirrors disAssemblySwitch and is saved under the "Moving To_elevator_status" key.
     */
    Boolean disAssemblyChecked = false;
    /**
     * Mirrors parkingTruckSwitch and is saved under "Moving To_parking_for_truck_status".
     */
    Boolean parkingTruckChecked = false;
    private FocusListenSpinner parkingSpinner;
    private FocusListenSpinner stairsSpinner;
    MapFragment mapFragment;
    private GoogleMap googleMap;
    private ImageView backArrow;
    Button saveButton;
    AutoCompleteTextView searchBox;
    private ImageView eraseButton;
    private EditText aptNumberField;
    private EditText floorNumberField;
    private PlainSpinnerAdapter parkingAdapter;
    private PlainSpinnerAdapter stairsAdapter;
    private Switch disAssemblySwitch;
    private Switch parkingTruckSwitch;
    /**
     * Kept in a field so that onPause can remove the pending retry from handler.
     */
    private Runnable mapRetryTask;
    /**
     * Root wrapper of the layout; restoreFields registers AddressToKeyboardListener on its view
     * tree for global layout changes.
     */
    ViewGroup superWrapper;
    InputMethodManager inputMethodManager;

    ImageView searchIcon;
    ImageView clearIcon;
    private MixpanelAPI mixpanel;

    /**
     * Fetches autocomplete suggestions for the given input from Google Places API.
     *
     * @param input The text entered by the user.
     * @return A list of autocomplete suggestion strings, or null if the request failed or the response had no predictions.
     */
    ArrayList fetchSuggestions(String input) {
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            // The endpoint is the ServerConfig maps base plus the autocomplete path; the input is
            // URL-encoded as UTF-8, so "12 Main St" is sent as "12+Main+St".
            StringBuilder sb = new StringBuilder(ServerConfig.getMapsUrl() + "place/autocomplete/json");
            sb.append("?key=YOUR_PLACES_API_KEY");
            sb.append("&input=" + URLEncoder.encode(input, "utf8"));
            // replaceFirst masks everything after "key=" up to the next '&', so the logged URL
            // shows "key=***" in place of the key value.
            Log.d("AUTO_COMPLETE_URL", "-" + sb.toString().replaceFirst("key=[^&]*", "key=***"));
            URL url = new URL(sb.toString());
            conn = (HttpURLConnection) url.openConnection();
            // The reader uses the platform default charset and the loop reads until read returns
            // -1 at end of stream.
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                // Only the read count is appended, so a final partial chunk of, say, 300 chars
                // does not bring stale buffer contents with it.
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e("api error", "Error processing Places API URL", e);
            // On URL or connection failure null is returned before any parsing; the finally block
            // still disconnects when a connection was opened.
            return null;
        } catch (IOException e) {
            Log.e("api error", "Error connecting to Places API", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Stays null when the body is not valid JSON or has no "predictions" array, because
        // getJSONArray throws JSONException in that case.
        ArrayList resultList = null;
        try {
            // Create a JSON object hierarchy from the results
            Log.d("__auto_complete", "-" + jsonResults.toString());
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray prediction = jsonObj.getJSONArray("predictions");
            // Extract the Place descriptions from the results
            resultList = new ArrayList(prediction.length());
            // placeIds is only cleared after the predictions array has been read, so a failed
            // request leaves the previous ids in place.
            placeIds.clear();
            // Each prediction adds its description and its place_id at the same index, which keeps
            // the two lists aligned.
            for (int i = 0; i < prediction.length(); i++) {
                resultList.add(prediction.getJSONObject(i).getString("description"));
                placeIds.add(prediction.getJSONObject(i).getString("place_id"));
            }
        } catch (JSONException e) {
            Log.e("api error", "Cannot process JSON results", e);
        }
        return resultList;
    }

    final void showLocation(String lat, String lng, String title, String snippet) {
        // Does nothing until a map object has been obtained.
        if (googleMap != null) {
            LatLng destination = null;
            try {
                // If either string is not a number, for example "" before any location is known,
                // the NumberFormatException skips the clear and the marker, and destination stays
                // null.
                double destinationLatitude = Double.parseDouble(lat);
                double destinationLongitude = Double.parseDouble(lng);
                destination = new LatLng(destinationLatitude, destinationLongitude);
                googleMap.clear();
                // True unless both title and snippet are non-blank, so a plain marker is added
                // unless both are given; the calls in this file pass "" for both.
                if ((!title.trim().equals("") && !snippet.trim().equals("")) == false) {
                    googleMap.addMarker(new MarkerOptions()
                            .position(destination)
                            .draggable(true)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker)));
                } else {
                    googleMap.addMarker(new MarkerOptions()
                            .position(destination)
                            .title(title)
                            .snippet(snippet)
                            .draggable(true)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker)));
                }
            } catch (NumberFormatException e) {
            }
            // The zoom-in and the 2000 ms animation to zoom 10 are issued even when parsing
            // failed; only the final positioning needs a destination.
            googleMap.moveCamera(CameraUpdateFactory.zoomIn());
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
            if (destination != null) {
                // Centres on the destination at zoom 14, tilted 70 degrees, with bearing 90
                // degrees, so the view faces east.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(destination)
                        .zoom(14)
                        .tilt(70)
                        .bearing(90)
                        .build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    /**
     * Makes a call to Google Places API and fetches details on the given place.
     *
     * @param placeId The Places API id of the selected place.
     * @return The raw response in JSON format, empty if the request failed.
     */
    final String fetchPlaceDetails(String placeId) {
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            // Same request shape as fetchSuggestions, using the details path and the URL-encoded
            // place id as the placeid parameter.
            StringBuilder sb = new StringBuilder(ServerConfig.getMapsUrl() + "place/details/json");
            sb.append("?key=YOUR_PLACES_API_KEY");
            sb.append("&placeid=" + URLEncoder.encode(placeId, "utf8"));
            // The key value is masked in the log the same way as in fetchSuggestions.
            Log.d("fetchPlaceDetails", "-" + sb.toString().replaceFirst("key=[^&]*", "key=***"));
            URL url = new URL(sb.toString());
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            // Unlike fetchSuggestions, failures are only logged and the method goes on to return
            // whatever was read, which is "" when nothing arrived.
            Log.d("api error", "Error processing Places API URL", e);
        } catch (IOException e) {
            Log.d("api error", "Error connecting to Places API", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return jsonResults.toString();
    }

    private void initMap() {
        // Map setup only goes ahead when Google Play services reports SUCCESS for this device.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getApplicationContext());
        if (resultCode == ConnectionResult.SUCCESS) {
            // The map fragment is looked up by its container id in this fragment's manager.
            mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map_container_to);
            if (mapFragment == null) {
                // map fragment not attached yet, try again shortly
                mapRetryTask = new AddressToMapFragmentRunnable(this);
                // The runnable receives this fragment; storing it in mapRetryTask lets onPause
                // cancel it before it runs.
                handler.postDelayed(mapRetryTask, 500);
            } else {
                mapFragment.getMapAsync(this);
            }
        } else {
            // Otherwise the Play services error dialog for the result code is shown with request
            // code 1.
            GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), 1).show();
        }
    }

    private void loadMovingToLocation() {
        // setupMap runs first so that mapInitialized is up to date before the showLocation checks
        // below.
        setupMap();
        try {
            // load from prefs
            String latitudePref = PrefsUtil.getPreference("Moving To_lat", getActivity().getApplicationContext());
            String longitudePref = PrefsUtil.getPreference("Moving To_lon", getActivity().getApplicationContext());
            // If either saved coordinate is blank, the current location is loaded only when the
            // address is blank or the erased marker "null".
            if (latitudePref.trim().equals("") || longitudePref.trim().equals("")) {
                if (this.address.trim().equals("") || this.address.trim().equals("null")) {
                    loadCurrentLocation();
                }
            } else {
                // Saved drop-off coordinates take precedence over the current ones.
                latitude = latitudePref;
                longitude = longitudePref;
                if (mapInitialized) {
                    showLocation(latitude, longitude, "", "");
                }
            }
        } catch (Exception e) {
        }
    }

    final void loadCurrentLocation() {
        // address is replaced by the stored current address even when that value is blank.
        address = PrefsUtil.getPreference("CURRENT_ADDRESS", getActivity().getApplicationContext());
        latitude = PrefsUtil.getPreference("CURRENT_LAT", getActivity().getApplicationContext());
        longitude = PrefsUtil.getPreference("CURRENT_LON", getActivity().getApplicationContext());
        String savedAddress = PrefsUtil.getPreference("Moving To_address", getActivity().getApplicationContext());
        // An erased drop-off ("null") is not filled again; the current coordinates are kept.
        if (savedAddress.trim().equalsIgnoreCase("null")) {
            address = "null";
        } else if (!address.equals("")) {
            searchBox.setText(address);
        }
        if (mapInitialized) {
            showLocation(latitude, longitude, "", "");
        }
    }

    private void setupMap() {
        // The map object is reused while set; onDestroyView sets it back to null, so a new view
        // fetches it again.
        if (googleMap == null) {
            // Relies on mapFragment, which initMap assigns before passing this fragment to
            // getMapAsync.
            googleMap = mapFragment.getMap();
        }
        if (googleMap != null) {
            mapInitialized = true;
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            googleMap.setTrafficEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.setMyLocationEnabled(true);
            // Both listeners receive this fragment; the map click listener is the one named for
            // hiding the keyboard.
            googleMap.setOnMyLocationButtonClickListener(new MyLocationButtonListener(this));
            googleMap.setOnMapClickListener(new MapClickHideKeyboardListener(this));
        }
    }

    private void showAddressHint() {
        // Removing existing children first keeps a single hint in the container.
        hintContainer.removeAllViews();
        RelativeLayout hint = (RelativeLayout) layoutInflater.inflate(R.layout.inflate_hint_for_to_address, null);
        hintContainer.addView(hint);
        TextView hintText = fontManager.setupTextView(hint.findViewById(R.id.msg_for_flat_rates), false);
        hintText.setText(R.string.bubble_hint_input_drop_off);
        // Both the text and the close button carry the "btn_hint_close" tag, so a tap on either is
        // handled the same way in onClick.
        hintText.setTag("btn_hint_close");
        hintText.setOnClickListener(this);
        View closeBtn = hint.findViewById(R.id.btn_close);
        closeBtn.setTag("btn_hint_close");
        closeBtn.setOnClickListener(this);
    }

    private String currentTimeString() {
        Calendar cal = Calendar.getInstance();
        // Uses 24-hour HOUR_OF_DAY followed by the AM_PM field (0 or 1) with no zero padding, so
        // 2:05:09 PM gives "14:5:9 - 1".
        return cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND) + " - " + cal.get(Calendar.AM_PM);
    }

    public void restoreFields() {
        // Reads each "Moving To_" value and pushes it into the views. Blank texts clear the
        // fields, only "true" turns a switch on, and a non-numeric spinner index leaves that
        // selection unchanged.
        try {
            Context appContext = getActivity().getApplicationContext();
            String aptNumberValue = PrefsUtil.getPreference("Moving To_apt_number", appContext);
            String floorNumberValue = PrefsUtil.getPreference("Moving To_floor_number", appContext);
            String elevatorValue = PrefsUtil.getPreference("Moving To_elevator_status", appContext);
            String parkingTruckValue = PrefsUtil.getPreference("Moving To_parking_for_truck_status", appContext);
            String parkingToDoorValue = PrefsUtil.getPreference("Moving To_parking_to_door_index", appContext);
            String stairsToBuildingValue = PrefsUtil.getPreference("Moving To_stairs_to_building_index", appContext);
            String addressValue = PrefsUtil.getPreference("Moving To_address", appContext);
            if (aptNumberValue.trim().equals("") == false) {
                aptNumberField.setText(aptNumberValue);
            } else {
                aptNumberField.setText("");
            }
            if (floorNumberValue.trim().equals("") == false) {
                floorNumberField.setText(floorNumberValue);
            } else {
                floorNumberField.setText("");
            }
            if (elevatorValue.trim().equals("true")) {
                disAssemblySwitch.setChecked(true);
                disAssemblyChecked = true;
            } else {
                disAssemblySwitch.setChecked(false);
                disAssemblyChecked = false;
            }
            if (parkingTruckValue.trim().equals("true")) {
                parkingTruckSwitch.setChecked(true);
                parkingTruckChecked = true;
            } else {
                parkingTruckSwitch.setChecked(false);
                parkingTruckChecked = false;
            }
            try {
                parkingSpinner.setSelection(Integer.parseInt(parkingToDoorValue));
            } catch (NumberFormatException e) {
            }
            try {
                stairsSpinner.setSelection(Integer.parseInt(stairsToBuildingValue));
            } catch (NumberFormatException e) {
            }
            // Three address states: a real address shows the clear icon, while "null" (erased) and
            // "" both empty the box and show the search icon, and each keeps its own value in
            // address.
            if (addressValue.trim().equals("") == false && addressValue.trim().equals("null") == false) {
                address = addressValue;
                searchBox.setText(addressValue);
                clearIcon.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.GONE);
            } else if (addressValue.trim().equals("null")) {
                address = "null";
                searchBox.setText("");
                clearIcon.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
            } else {
                address = "";
                searchBox.setText("");
                clearIcon.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // The exception is printed and the method continues, so the listeners below are still
            // registered.
            e.printStackTrace();
        }
        // Listeners are attached only after the values are set, so the restored text reaches the
        // box before SearchTextWatcher is added and the setChecked calls above happen before the
        // switch listeners exist.
        eraseButton.setOnClickListener(this);
        backArrow.setOnClickListener(this);
        searchBox.addTextChangedListener(new SearchTextWatcher(this));
        superWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new AddressToKeyboardListener(this));

        disAssemblySwitch.setOnCheckedChangeListener(new AddressToElevatorListener(this));
        parkingTruckSwitch.setOnCheckedChangeListener(new AddressToTruckParkingListener(this));
        if (searchBox != null) {
            Log.d("txt_auto_hide_log", "called");
            // Closes any suggestion dropdown that is open when the fields are restored.
            searchBox.dismissDropDown();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map argument is not used here; setupMap obtains the map from mapFragment.
        loadMovingToLocation();
    }

    public void setNextButtonLocked(Boolean lock) {
        // Called with true at the start of the save button handling, so further taps on saveButton
        // are not delivered as clicks.
        if (lock) {
            saveButton.setClickable(false);
        } else {
            saveButton.setClickable(true);
        }
    }

    public void saveFields() {
        // Writes every field unconditionally, blanks included, unlike the save button path, which
        // skips a blank apartment number, floor number or address.
        try {
            Context appContext = getActivity().getApplicationContext();
            String aptNumberValue = aptNumberField.getText().toString().trim();
            String floorNumberValue = floorNumberField.getText().toString().trim();
            String parkingToDoorValue = parkingSpinner.getSelectedItem().toString();
            String stairsToBuildingValue = stairsSpinner.getSelectedItem().toString();
            PrefsUtil.putPreference("Moving To_apt_number", aptNumberValue, appContext);
            PrefsUtil.putPreference("Moving To_floor_number", floorNumberValue, appContext);
            PrefsUtil.putPreference("Moving To_elevator_status", this.disAssemblyChecked.toString(), appContext);
            PrefsUtil.putPreference("Moving To_parking_for_truck_status", this.parkingTruckChecked.toString(), appContext);
            // Position 0 stores "" as the text while the index is always stored; for example,
            // position 2 with item "X" stores "X" and "2", and position 0 stores "" and "0".
            PrefsUtil.putPreference("Moving To_parking_to_door", "" + (parkingSpinner.getSelectedItemPosition() == 0 ? "" : parkingToDoorValue), appContext);
            PrefsUtil.putPreference("Moving To_parking_to_door_index", "" + parkingSpinner.getSelectedItemPosition(), appContext);
            PrefsUtil.putPreference("Moving To_stairs_to_building", "" + (stairsSpinner.getSelectedItemPosition() == 0 ? "" : stairsToBuildingValue), appContext);
            PrefsUtil.putPreference("Moving To_stairs_to_building_index", "" + stairsSpinner.getSelectedItemPosition(), appContext);
            PrefsUtil.putPreference("Moving To_address", address, appContext);
            // A blank address clears the coordinates before they are written, so a blank address
            // is stored together with blank coordinates.
            if (address.trim().equals("")) {
                latitude = "";
                longitude = "";
            }
            PrefsUtil.putPreference("Moving To_lat", latitude, appContext);
            PrefsUtil.putPreference("Moving To_lon", longitude, appContext);
        } catch (NullPointerException ne) {
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Clicks are dispatched by the view's tag, trimmed and compared case-insensitively.
            String tag = view.getTag().toString().trim();
            // inputWrapper's tag: hides the keyboard and moves focus to the wrapper. This is a
            // separate if, so the chain below is still checked, and none of its tags match.
            if (tag.equalsIgnoreCase("no_action")) {
                inputMethodManager.hideSoftInputFromWindow(inputWrapper.getWindowToken(), 0);
                inputWrapper.requestFocus();
            }
            if (tag.equalsIgnoreCase("btn_auto_complete_erase")) {
                if (searchBox != null) {
                    searchBox.setText("");
                }
                // Erasing stores the "null" marker rather than "", and the coordinates are
                // cleared.
                address = "null";
                latitude = "";
                longitude = "";
                clearIcon.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
            } else if (tag.equalsIgnoreCase("next_move_date")) {
                // The save button. Clicks are locked first, then the fields are stored and the
                // move date screen is shown.
                setNextButtonLocked(true);
                Context appContext = getActivity().getApplicationContext();
                String aptNumberValue = aptNumberField.getText().toString().trim();
                String floorNumberValue = floorNumberField.getText().toString().trim();
                String parkingToDoorValue = parkingSpinner.getSelectedItem().toString();
                String stairsToBuildingValue = stairsSpinner.getSelectedItem().toString();
                // With no address or the erased marker, focus moves to the search box and the
                // keyboard is hidden, and the remaining steps still run.
                if (address.trim().equals("") || address.trim().equals("null")) {
                    try {
                        searchBox.requestFocus();
                        inputMethodManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                }
                // Blank apartment or floor numbers are not written, so any previously stored
                // values stay.
                if (aptNumberValue.trim().equals("") == false) {
                    PrefsUtil.putPreference("Moving To_apt_number", aptNumberValue, appContext);
                }
                if (floorNumberValue.trim().equals("") == false) {
                    PrefsUtil.putPreference("Moving To_floor_number", floorNumberValue, appContext);
                }
                PrefsUtil.putPreference("Moving To_elevator_status", this.disAssemblyChecked.toString(), appContext);
                PrefsUtil.putPreference("Moving To_parking_for_truck_status", this.parkingTruckChecked.toString(), appContext);
                PrefsUtil.putPreference("Moving To_parking_to_door", "" + (parkingSpinner.getSelectedItemPosition() == 0 ? "" : parkingToDoorValue), appContext);
                PrefsUtil.putPreference("Moving To_parking_to_door_index", "" + parkingSpinner.getSelectedItemPosition(), appContext);
                PrefsUtil.putPreference("Moving To_stairs_to_building", "" + (stairsSpinner.getSelectedItemPosition() == 0 ? "" : stairsToBuildingValue), appContext);
                PrefsUtil.putPreference("Moving To_stairs_to_building_index", "" + stairsSpinner.getSelectedItemPosition(), appContext);
                // The "null" marker is stored like an address; the coordinates are written only
                // when both are non-blank, otherwise the stored ones remain.
                if (!address.trim().equals("")) {
                    PrefsUtil.putPreference("Moving To_address", address, appContext);
                    if (!latitude.trim().equals("") && !longitude.trim().equals("")) {
                        PrefsUtil.putPreference("Moving To_lat", latitude, appContext);
                        PrefsUtil.putPreference("Moving To_lon", longitude, appContext);
                    }
                }
                try {
                    JSONObject reportData = new JSONObject();
                    reportData.put("Source", "Address");
                    reportData.put("Type", "Back");
                    reportData.put("Label", "Done");
                    reportData.put("Time", currentTimeString());
                    mixpanel.track("Navigation btn Clicked", reportData);
                } catch (JSONException e) {
                    // This RuntimeException reaches the outer catch, which prints it, so the
                    // navigation below does not run. A NullPointerException from a missing
                    // Mixpanel instance is ignored.
                    throw new RuntimeException("Could not encode hour of the day in JSON");
                } catch (NullPointerException ne) {
                }
                // The host activity is chosen by moveMode. LaunchActivity also sets
                // AppFlags.addressToDone before showing the move date fragment.
                if (moveMode == 0) {
                    // In mode 0 the flag is set here and the host is cast to LaunchActivity; mode
                    // 1 casts it to MoveActivity.
                    AppFlags.addressToDone = true;
                    ((LaunchActivity) getActivity()).showMoveDateFragment(true);
                } else {
                    ((MoveActivity) getActivity()).showMoveDateFragment();
                }
                try {
                    inputMethodManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (tag.equalsIgnoreCase("btn_back")) {
                // In MoveActivity, back saves the fields and resets navigation when
                // "visited_move_detail_page" is "true", and otherwise goes back without calling
                // saveFields.
                if (moveMode == 1) {
                    String visitedMoveDetailPage = PrefsUtil.getPreference("visited_move_detail_page", getActivity().getApplicationContext());
                    Boolean hasVisitedMoveDetailPage = false;
                    if (visitedMoveDetailPage != null && visitedMoveDetailPage.trim().equalsIgnoreCase("true") == true) {
                        hasVisitedMoveDetailPage = true;
                    }
                    if (hasVisitedMoveDetailPage) {
                        saveFields();
                        ((MoveActivity) getActivity()).resetNavigation();
                    } else {
                        ((MoveActivity) getActivity()).goBack();
                    }
                } else {
                    // Under LaunchActivity, back is handed to the activity's own back handling.
                    getActivity().onBackPressed();
                }
            } else if (tag.equalsIgnoreCase("btn_hint_close")) {
                hintContainer.removeAllViews();
                // Storing "true" means onCreateView no longer shows the hint, because it only does
                // so while this preference is "".
                PrefsUtil.putPreference("balloons_address_to", "true", getActivity().getApplicationContext());
                searchBox.requestFocus();
                // After the hint closes, the search box takes focus and the keyboard is requested.
                inputMethodManager.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Which host class is attached decides moveMode, and with it which cast is used for the
        // Mixpanel instance and for navigation.
        if (getActivity() instanceof MoveActivity) {
            moveMode = 1;
        } else {
            moveMode = 0;
        }
        fontManager = new FontManager(getActivity().getApplicationContext());
        ArrayList parkingToDoorValues = new ArrayList();
        // The spinner adapters are built from string resources here, before any view exists, and
        // are attached in onCreateView.
        Collections.addAll(parkingToDoorValues, getActivity().getResources().getStringArray(R.array.parking_to_door));
        parkingAdapter = new PlainSpinnerAdapter(getActivity(), R.layout.adapter_spinner, parkingToDoorValues, getActivity().getResources());
        ArrayList stairsToBuildingValues = new ArrayList();
        Collections.addAll(stairsToBuildingValues, getActivity().getResources().getStringArray(R.array.stair_to_building));
        stairsAdapter = new PlainSpinnerAdapter(getActivity(), R.layout.adapter_spinner, stairsToBuildingValues, getActivity().getResources());
        if (moveMode == 0) {
            mixpanel = ((LaunchActivity) getActivity()).getMixpanel();
        } else {
            mixpanel = ((MoveActivity) getActivity()).getMixpanel();
        }
        inputMethodManager = (InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator anim = null;
        // While the shared flag is false, a fade-in with duration 0 is returned and the flag is
        // set, so later transitions use the default animator.
        if (AppFlags.entryAnimationSkipped == false) { // disable animation on entry
            anim = AnimatorInflater.loadAnimator(getActivity(), android.R.animator.fade_in);
            anim.setDuration(0);
            AppFlags.entryAnimationSkipped = true;
        } else {
            anim = super.onCreateAnimator(transit, enter, nextAnim);
        }
        return anim;
    }

    /**
     * Wrapper around the input fields; takes the focus when the keyboard is dismissed.
     */
    View inputWrapper;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent; the container is not used.
        View rootView = inflater.inflate(R.layout.fragment_address_to, null);
        layoutInflater = inflater;
        if (rootView != null) {
            superWrapper = (ViewGroup) rootView.findViewById(R.id.super_wrapper);
            FontManager styler = new FontManager(getActivity().getApplicationContext());
            parkingSpinner = (FocusListenSpinner) rootView.findViewById(R.id.parking_to_door);
            parkingSpinner.setAdapter(parkingAdapter);
            stairsSpinner = (FocusListenSpinner) rootView.findViewById(R.id.stairs_to_building);
            stairsSpinner.setAdapter(stairsAdapter);
            // The back wrapper gets the "btn_back" tag here and is given this fragment as click
            // listener further down.
            rootView.findViewById(R.id.back_buttons_wrapper).setTag("btn_back");
            inputWrapper = rootView.findViewById(R.id.input_wrapper);
            inputWrapper.setTag("no_action");
            inputWrapper.setOnClickListener(this);
            hintContainer = (LinearLayout) rootView.findViewById(R.id.hint_inclusion_wrapper);
            saveButton = styler.setupButton(rootView.findViewById(R.id.btn_save_changes), false);
            disAssemblySwitch = (Switch) rootView.findViewById(R.id.option_dis_assembly);
            parkingTruckSwitch = (Switch) rootView.findViewById(R.id.option_parking_for_truck);
            styler.setupTextView(rootView.findViewById(R.id.text_floor_no_label), false);
            styler.setupTextView(rootView.findViewById(R.id.text_apt_no_label), false);
            floorNumberField = styler.setupEditText(rootView.findViewById(R.id.text_floor_no), false);
            aptNumberField = styler.setupEditText(rootView.findViewById(R.id.text_apt_no), false);
            styler.setupTextView(rootView.findViewById(R.id.text_elevator), false);
            styler.setupTextView(rootView.findViewById(R.id.text_parking_for_truck), false);
            TextView title = styler.setupTextView(rootView.findViewById(R.id.title), false);
            View backWrapper = rootView.findViewById(R.id.back_buttons_wrapper);
            // eraseButton and clearIcon are found by the same id, so restoreFields and the erase
            // handler change the visibility of the very view that carries the erase click.
            eraseButton = (ImageView) rootView.findViewById(R.id.auto_complete_erase);
            eraseButton.setTag("btn_auto_complete_erase");
            searchBox = styler.setupAutoCompleteTextView(rootView.findViewById(R.id.search_box), false);
            // The suggestion adapter receives this fragment; items picked from it arrive in
            // onItemClick.
            searchBox.setAdapter(new PlaceSuggestionAdapter(this, getActivity().getApplicationContext(), R.layout.auto_complete_list_item));
            searchBox.setOnItemClickListener(this);
            searchBox.setOnFocusChangeListener(this);
            // The search box is also given this fragment as its Done-action and focus listener, so
            // all three input fields share onEditorAction and onFocusChange.
            searchBox.setTag("view_auto_complete");
            backArrow = (ImageView) rootView.findViewById(R.id.ic_back_arrow);
            searchIcon = (ImageView) rootView.findViewById(R.id.ic_search);
            clearIcon = (ImageView) rootView.findViewById(R.id.auto_complete_erase);
            backWrapper.setOnClickListener(this);
            aptNumberField.setOnEditorActionListener(this);
            floorNumberField.setOnEditorActionListener(this);
            aptNumberField.setOnFocusChangeListener(this);
            floorNumberField.setOnFocusChangeListener(this);
            searchBox.setOnEditorActionListener(this);
            ImageView iconSearchBox = (ImageView) rootView.findViewById(R.id.icon_search_box);
            iconSearchBox.setImageResource(R.drawable.ic_address_to);
            title.setText(R.string.hint_moving_to);
            saveButton.setText(getResources().getString(R.string.label_next_move_date));
            saveButton.setTag("next_move_date");
            saveButton.setOnClickListener(this);
            // Only under LaunchActivity, and only while "balloons_address_to" is still "", is the
            // address hint shown.
            if (moveMode == 0) {
                String balloonsAddressTo = PrefsUtil.getPreference("balloons_address_to", getActivity().getApplicationContext());
                if (balloonsAddressTo.equalsIgnoreCase("")) {
                    showAddressHint();
                }
            }
            if (moveMode == 0) {
                // When the launch activity reports this screen as shown, the search box gets focus
                // and the keyboard is requested.
                if (((LaunchActivity) getActivity()).isAddressToFragmentShown()) {
                    searchBox.requestFocus();
                    inputMethodManager.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }
        try {
            JSONObject reportData = new JSONObject();
            reportData.put("Time", currentTimeString());
            reportData.put("Source", "Drop Off Address");
            // The view-shown event is sent to Mixpanel. A JSONException becomes a
            // RuntimeException, and a NullPointerException from a missing Mixpanel instance is
            // ignored.
            mixpanel.track("Drop Off", reportData);
        } catch (JSONException e) {
            throw new RuntimeException("Could not encode hour of the day in JSON");
        } catch (NullPointerException ne) {
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        try {
            // A map that is not set causes a NullPointerException here, which is ignored.
            googleMap.clear();
        } catch (NullPointerException ne) {
        }
        try {
            if (mapFragment != null) {
                // The map fragment is removed only if the manager still finds it by its id.
                if (getFragmentManager().findFragmentById(mapFragment.getId()) != null) {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.remove(mapFragment);
                    ft.commit();
                    Log.d("xxx_map_life_cycle", "removed");
                }
            }
        } catch (Exception e) {
        }
        // Clearing the reference makes setupMap fetch a new map for the next view.
        googleMap = null;
        Log.d("xx_save_tracker", "to address details saved");
        // Fields are saved before super.onDestroyView, while the view references are still set.
        saveFields();
        super.onDestroyView();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled = false;
        // Only the Done action is consumed. Focus moves to inputWrapper, and returning true stops
        // the default handling; other actions return false.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            try {
                if(inputWrapper != null) {
                    inputWrapper.requestFocus();
                }
                handled = true;
            } catch (Exception e) {
            }
        }
        return handled;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Shared by the search box and both number fields: any of them losing focus hides the
        // keyboard, using the search box's window token.
        if (hasFocus == false) {
            inputMethodManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        try {
            // The clicked description becomes the address at once, and the place id at the same
            // position is used for the details lookup.
            address = (String) parent.getItemAtPosition(position);
            String placeId = (String) placeIds.get(position);
            // The thread pool executor lets this task run in parallel with other AsyncTasks
            // instead of on the default serial executor.
            new PlaceDetailsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, placeId);
            try {
                inputMethodManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending map lookup retry so it does not run while the fragment is paused.
        handler.removeCallbacks(mapRetryTask);
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map is looked up again on every resume, and moveMode is recomputed because the
        // static value is shared across instances.
        initMap();
        if (getActivity() instanceof MoveActivity) {
            moveMode = 1;
        } else {
            moveMode = 0;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
