/*
 * Runs the pick-up address step of a move: an address search box with Places autocomplete, a map
 * marking the chosen point, and form fields for apartment, floor, elevator, truck parking and two
 * distance spinners. Form values and coordinates are kept in preferences under keys prefixed
 * "Moving From_". saveFormState and the save button write them, and restoreFormState and
 * loadSavedLocation read them back. Map setup runs from onResume through initMap and onMapReady,
 * and falls back to the device location stored in preferences when no pick-up point was saved. The
 * static activityMode, chosen from the host activity's type, decides whether one-time hint bubbles
 * appear and which activity handles navigation; shown hints are recorded as "-n-" markers in a
 * single preference.
 */
package com.norlaria.snapnmove.address;

import com.norlaria.snapnmove.common.ServerConfig;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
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
import com.norlaria.snapnmove.interfaces.SpinnerCallback;
import com.norlaria.snapnmove.util.AppFlags;
import com.norlaria.snapnmove.util.FontManager;
import com.norlaria.snapnmove.util.PrefsUtil;
import com.norlaria.snapnmove.widget.FocusListenSpinner;
import com.norlaria.snapnmove.widget.MapFragment;
import com.norlaria.snapnmove.widget.MapReadyListener;
import com.rey.material.widget.Button;
import com.rey.material.widget.Spinner;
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

/**
 * Acts as the listener for its own views and spinners; clicks are routed by each view's tag string
 * in onClick rather than by view id.
 */
public class AddressFromFragment extends Fragment implements View.OnFocusChangeListener, AdapterView.OnItemClickListener, View.OnClickListener, TextView.OnEditorActionListener, SpinnerCallback, MapReadyListener, Spinner.OnItemSelectedListener {

    /**
     * Sent as the key query parameter on both Places requests, and replaced with "***" in those
     * URLs before they are logged.
     */
    private static final String PLACES_API_KEY = "YOUR_PLACES_API_KEY";

    private ImageView backArrow;
    ImageView searchIcon;
    private ImageView autoCompleteEraseIcon;
    /**
     * Static, so every instance shares it: 1 when hosted by MoveActivity, 0 otherwise. onCreate
     * and onResume set it again from the current host, and mode 0 code casts the host to
     * LaunchActivity.
     */
    private static int activityMode = 0;
    InputMethodManager inputMethodManager;
    private LayoutInflater layoutInflater;
    private PlainSpinnerAdapter stairsToBuildingAdapter;
    private MixpanelAPI analytics;
    /**
     * Place ids from the last parsed autocomplete response, in the same order as the descriptions
     * returned with them, so onItemClick can find the id by list position.
     */
    private ArrayList<String> placeIds = new ArrayList<String>();

    MapFragment mapFragment;
    private GoogleMap map;
    private final Handler handler = new Handler();
    /**
     * Kept so onPause can cancel a retry that initMap posted but that has not run yet.
     */
    private Runnable mapRetryTask;

    private FontManager fontManager;
    LinearLayout hintWrapper;
    private LinearLayout hintWrapperForAutoComplete;
    private LinearLayout hintWrapperForEditTexts;
    ImageView clearAddressIcon;

    ViewGroup superWrapper;
    AutoCompleteTextView searchBox;
    private EditText aptNumberInput;
    private EditText floorNumberInput;
    private Switch disAssemblySwitch;
    private Switch parkingForTruckSwitch;
    private FocusListenSpinner parkingToDoorSpinner;
    private FocusListenSpinner stairsToBuildingSpinner;
    private PlainSpinnerAdapter parkingToDoorAdapter;

    View inputWrapper;
    View parkingToDoorArrow;
    View stairsToBuildingArrow;
    Button saveButton;

    /**
     * Two values act as markers: "" means no address has been chosen, while the text "null" means
     * the user erased it. restoreFormState, loadCurrentLocation and the save paths handle the two
     * differently.
     */
    String currentAddress = "";
    /**
     * Coordinates are held as text, "" when unknown, and are parsed only inside placeMarker.
     */
    String latitude = "";
    String longitude = "";
    /**
     * Set by setupMap once a map object exists; until then loadSavedLocation and
     * loadCurrentLocation skip placing a marker.
     */
    Boolean mapReady = false;

    /**
     * Kept in step with disAssemblySwitch by restoreFormState, and saved under the elevator_status
     * key.
     */
    Boolean elevatorStatus = false;
    Boolean parkingForTruckStatus = false;


    public AddressFromFragment() {

    }

    /**
     * Makes a blocking HTTP request, so it must run off the main thread, where Android rejects
     * network calls. It returns the prediction descriptions, or null on a URL or connection
     * failure. It also returns null when the body is not JSON with a predictions array, and an
     * empty list when there are no predictions.
     */
    ArrayList fetchAutocompletePredictions(String param) {
        HttpURLConnection connection = null;
        StringBuilder jsonResults = new StringBuilder();

        try {
            StringBuilder sb = new StringBuilder(ServerConfig.getMapsUrl() + "place/autocomplete/json");
            sb.append("?key=" + PLACES_API_KEY);
            sb.append("&input=" + URLEncoder.encode(param, "utf8"));

            Log.d("AUTO_COMPLETE_URL", "-" + sb.toString().replace(PLACES_API_KEY, "***"));

            URL url = new URL(sb.toString());
            connection = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(connection.getInputStream());

            // Load the results into a StringBuilder
            int read;
            // Reads 1024-character chunks until read returns -1 at end of stream; only the
            // characters actually read are appended, so leftovers from a previous chunk never leak
            // in.
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e("api error", "Error processing Places API URL", e);
            return null;
        } catch (IOException e) {
            Log.e("api error", "Error connecting to Places API", e);
            return null;
        } finally {
            // Runs on every path, including the early return null in both catch blocks.
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Stays null when parsing fails before the array is read; if a later prediction lacks a
        // field, the partial list built so far is returned.
        ArrayList resultList = null;
        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // Extract the Place descriptions from the results
            resultList = new ArrayList(predsJsonArray.length());
            // Cleared only after the response parsed and held a predictions array, so a failed
            // request leaves the previous ids in place.
            placeIds.clear();

            // Each prediction adds one description and one place id at the same index; three
            // predictions fill indexes 0 to 2 of both lists.
            for (int i = 0; i < predsJsonArray.length(); i++) {
                resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
                placeIds.add(predsJsonArray.getJSONObject(i).getString("place_id"));
            }
        } catch (JSONException e) {
            Log.d("api error", "Cannot process JSON results", e);
        }
        return resultList;
    }

    /**
     * Inflates and attaches the bubble for hint number 2, 3, 6 or 7; any other number does
     * nothing. The message text and the close button carry the same "btn_hint_close_n" tag, so a
     * tap on either reaches onClick, which clears the bubbles and records marker -n-. This method
     * does not write the preference itself.
     */
    private void showHintBubble(int hint) {

        if (hint == 2) {
            // Inflated without a parent, so the root's own layout attributes are dropped and the
            // wrapper's addView gives it default ones.
            RelativeLayout bubble = (RelativeLayout) layoutInflater.inflate(R.layout.inflate_hint_message_part_3, null);
            hintWrapperForEditTexts.addView(bubble);
            TextView valueTxt = fontManager.styleTextView(bubble.findViewById(R.id.msg_for_flat_rates), false);
            valueTxt.setText(R.string.bubble_hint_input_apartment_number);
            valueTxt.setTag("btn_hint_close_2");
            valueTxt.setOnClickListener(this);
            View closeBtn = bubble.findViewById(R.id.btn_close);
            closeBtn.setTag("btn_hint_close_2");
            closeBtn.setOnClickListener(this);
        } else if (hint == 3) {
            RelativeLayout bubble = (RelativeLayout) layoutInflater.inflate(R.layout.inflate_hint_message_part_2, null);
            hintWrapperForEditTexts.addView(bubble);
            TextView valueTxt = fontManager.styleTextView(bubble.findViewById(R.id.msg_for_flat_rates), false);
            valueTxt.setText(R.string.bubble_hint_input_floor);
            valueTxt.setTag("btn_hint_close_3");
            valueTxt.setOnClickListener(this);
            View closeBtn = bubble.findViewById(R.id.btn_close);
            closeBtn.setTag("btn_hint_close_3");
            closeBtn.setOnClickListener(this);
        } else if (hint == 6) {
            RelativeLayout bubble = (RelativeLayout) layoutInflater.inflate(R.layout.inflate_hint_message_part_with_left_margin, null);
            hintWrapper.addView(bubble);
            TextView valueTxt = fontManager.styleTextView(bubble.findViewById(R.id.msg_for_flat_rates), false);
            valueTxt.setText(R.string.bubble_hint_input_parking_to_door);
            View closeBtn = bubble.findViewById(R.id.btn_close);
            closeBtn.setTag("btn_hint_close_6");
            closeBtn.setOnClickListener(this);
            valueTxt.setTag("btn_hint_close_6");
            valueTxt.setOnClickListener(this);
            // Bubbles 6 and 7 go into the floating hintWrapper; the global layout listener lets it
            // react after layout has run with the new bubble measured.
            hintWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new StairsArrowHintListener(this));

        } else if (hint == 7) {
            RelativeLayout bubble = (RelativeLayout) layoutInflater.inflate(R.layout.inflate_hint_message_part_with_right_margin, null);
            hintWrapper.addView(bubble);
            TextView valueTxt = fontManager.styleTextView(bubble.findViewById(R.id.msg_for_flat_rates), false);
            valueTxt.setText(R.string.bubble_hint_input_stairs_to_building);
            valueTxt.setTag("btn_hint_close_7");
            valueTxt.setOnClickListener(this);
            View closeBtn = bubble.findViewById(R.id.btn_close);
            closeBtn.setTag("btn_hint_close_7");
            closeBtn.setOnClickListener(this);
            hintWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ParkingArrowHintListener(this));
        }

    }

    /**
     * Moves hintWrapper to the anchor's on-screen position, x as read and y shifted by yAddition.
     * An anchor at (120, 800) with yAddition 40 puts it at x 120, y 840. Either axis is left alone
     * when its ignore flag is true.
     */
    void positionHintBubble(View anchor, int yAddition, Boolean ignoreX, Boolean ignoreY) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int xPos = location[0];

        if (!ignoreX) {
            hintWrapper.setX(xPos);
        }

        if (!ignoreY) {
            hintWrapper.setY(location[1] + yAddition);
        }
    }

    /**
     * Does nothing while map is null. Unparsable coordinates throw before map.clear, so earlier
     * markers stay and no new one is added, but the zoom steps below still run.
     */
    void placeMarker(String latitude, String longitude, String title, String snippet) {
        if (map != null) {

            LatLng placeLocation = null;
            try {
                double latitudeDouble = Double.parseDouble(latitude);
                double longitudeDouble = Double.parseDouble(longitude);
                placeLocation = new LatLng(latitudeDouble, longitudeDouble);
                map.clear();
                // A blank title or snippet gives a marker with neither, which is what the ("", "")
                // calls in this class produce.
                if (title.trim().equals("") || snippet.trim().equals("")) {
                    map.addMarker(new MarkerOptions()
                            .position(placeLocation)
                            .draggable(true)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker)));
                } else {
                    map.addMarker(new MarkerOptions()
                            .position(placeLocation)
                            .title(title)
                            .snippet(snippet)
                            .draggable(true)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker)));
                }

            } catch (NumberFormatException ignored) {

            }

            // These two zoom steps run even when parsing failed and placeLocation is null.
            map.moveCamera(CameraUpdateFactory.zoomIn());
            map.animateCamera(CameraUpdateFactory.zoomTo(10.0F), 2000, null);


            // Only with parsed coordinates does the camera jump to the point itself, at zoom 14,
            // tilt 70 and bearing 90.
            if (placeLocation != null) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(placeLocation)
                        .zoom(14.0F)
                        .tilt(70.0F)
                        .bearing(90.0F)
                        .build();
                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }

        }
    }

    /**
     * Blocking request for one place's details. Unlike fetchAutocompletePredictions it returns raw
     * response text and never null: after a failure it returns whatever was read, often an empty
     * string, so callers must cope with text that is not JSON.
     */
    final String fetchPlaceDetails(String placeId) {
        HttpURLConnection connection = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            StringBuilder sb = new StringBuilder(ServerConfig.getMapsUrl() + "place/details/json");
            sb.append("?key=" + PLACES_API_KEY);
            sb.append("&placeid=" + URLEncoder.encode(placeId, "utf8"));

            Log.d("fetchPlaceDetails", "-" + sb.toString().replace(PLACES_API_KEY, "***"));

            URL url = new URL(sb.toString());
            connection = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(connection.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e("api error", "Error processing Places API URL", e);
        } catch (IOException e) {
            Log.e("api error", "Error connecting to Places API", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return jsonResults.toString();
    }

    /**
     * Needs Play services; when they are unavailable it shows the library's error dialog (request
     * code 1) if one exists and leaves the map unset. If no map fragment is in the container yet,
     * an AddMapFragmentRunnable is posted 500 ms later instead; otherwise getMapAsync calls back
     * onMapReady.
     */
    private void initMap() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getApplicationContext());

        if (status == ConnectionResult.SUCCESS) {
            mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map_container);

            if (mapFragment == null) {
                mapRetryTask = new AddMapFragmentRunnable(this);
                handler.postDelayed(mapRetryTask, 500);
            } else {
                mapFragment.getMapAsync(this);
            }

        } else {
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(status, this.getActivity(), 1);
            if (errorDialog != null) {
                errorDialog.show();
            }
        }
    }

    /**
     * Runs from onMapReady. setupMap comes first so that mapReady is already set when the marker
     * branch below reads it.
     */
    private void loadSavedLocation() {

        setupMap();
        // Any exception here, for instance from getActivity returning null after the fragment
        // detaches, is swallowed.
        try {
            String lat = PrefsUtil.getPreference("Moving From_lat", getActivity().getApplicationContext());
            String lon = PrefsUtil.getPreference("Moving From_lon", getActivity().getApplicationContext());


            // With no saved pick-up point, the device location is used only while no address is
            // held, either "" or the erased marker "null".
            if (lat.trim().equals("") || lon.trim().equals("")) {
                if (currentAddress.trim().equals("") || currentAddress.trim().equals("null")) {
                    loadCurrentLocation();
                }
            } else {
                latitude = lat;
                longitude = lon;

                if (mapReady) {
                    placeMarker(lat, lon, "", "");
                }
            }


        } catch (Exception ignored) {
        }

    }

    /**
     * Copies the device address and coordinates, stored under the CURRENT_ keys, into this form.
     * If the saved pick-up address is the erased marker "null", the search box is not filled and
     * currentAddress goes back to "null", so an erase survives reloads. The coordinates are still
     * taken and marked on the map.
     */
    final void loadCurrentLocation() {
        currentAddress = PrefsUtil.getPreference("CURRENT_ADDRESS", this.getActivity().getApplicationContext());
        Log.d("xxx_address_data", "5=" + currentAddress);
        latitude = PrefsUtil.getPreference("CURRENT_LAT", this.getActivity().getApplicationContext());
        longitude = PrefsUtil.getPreference("CURRENT_LON", this.getActivity().getApplicationContext());


        // An empty device address leaves the icons and the search box untouched.
        if (!currentAddress.equals("")) {
            clearAddressIcon.setVisibility(View.VISIBLE);
            searchIcon.setVisibility(View.GONE);

            String event_address = PrefsUtil.getPreference("Moving From_address", this.getActivity().getApplicationContext());
            if (!event_address.trim().equalsIgnoreCase("null")) {
                searchBox.setText(currentAddress);
            } else if (event_address.trim().equalsIgnoreCase("null")) {
                currentAddress = "null";
                Log.d("xxx_address_data", "6=" + currentAddress);
            } else {
                currentAddress = "";
                Log.d("xxx_address_data", "7=" + currentAddress);
            }

        }

        if (mapReady) {
            placeMarker(latitude, longitude, "", "");
        }


    }

    /**
     * Takes the map from mapFragment only while map is null; onDestroyView resets it to null so a
     * later view gets a fresh one. The click listeners installed here hold a reference to this
     * fragment.
     */
    private void setupMap() {

        if (map == null) {
            map = mapFragment.getMap();
        }

        if (map != null) {
            mapReady = true;

            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.setTrafficEnabled(false);

            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.setMyLocationEnabled(true);

            map.setOnMyLocationButtonClickListener(new AddressFromMyLocationListener(this));
            map.setOnMapClickListener(new MapClickListener(this));

        }
    }

    /**
     * Fields are not zero-padded and AM_PM is its numeric value, 0 or 1, so 9:05:07 PM gives
     * "21:5:7 - 1". Used only as an analytics property.
     */
    private String formatTimeNow() {
        Calendar c = Calendar.getInstance();

        String hour = "" + c.get(Calendar.HOUR_OF_DAY);
        String minute = "" + c.get(Calendar.MINUTE);
        String second = "" + c.get(Calendar.SECOND);
        String meridian = "" + c.get(Calendar.AM_PM);

        return hour + ":" + minute + ":" + second + " - " + meridian;
    }

    /**
     * Removes every bubble from all three hint containers without marking any hint as shown.
     */
    final void clearHintBubbles() {
        hintWrapper.removeAllViews();
        hintWrapperForAutoComplete.removeAllViews();
        hintWrapperForEditTexts.removeAllViews();
    }

    /**
     * Fills the form from the "Moving From_" preferences and then wires the listeners. Because the
     * listeners are attached after the values are set, restoring switch states and address text
     * does not fire their handlers. Each call adds another text watcher and layout listener.
     */
    public void restoreFormState() {
        try {
            Context context = getActivity().getApplicationContext();
            String aptNumber = PrefsUtil.getPreference("Moving From_apt_number", context);
            String floorNumber = PrefsUtil.getPreference("Moving From_floor_number", context);
            String elevatorStatus = PrefsUtil.getPreference("Moving From_elevator_status", context);
            String parkingForTruckStatus = PrefsUtil.getPreference("Moving From_parking_for_truck_status", context);
            String parkingToDoorIndex = PrefsUtil.getPreference("Moving From_parking_to_door_index", context);
            String stairsToBuildingIndex = PrefsUtil.getPreference("Moving From_stairs_to_building_index", context);
            String address = PrefsUtil.getPreference("Moving From_address", context);

            if (!aptNumber.trim().equals("")) {
                aptNumberInput.setText(aptNumber);
            } else {
                aptNumberInput.setText("");
            }

            if (!floorNumber.trim().equals("")) {
                floorNumberInput.setText(floorNumber);
            } else {
                floorNumberInput.setText("");
            }


            // Only the exact text "true" turns a switch on; anything else, including an empty
            // preference, turns it off and resets the matching field.
            if (elevatorStatus.trim().equals("true")) {
                disAssemblySwitch.setChecked(true);
                this.elevatorStatus = true;
            } else {
                disAssemblySwitch.setChecked(false);
                this.elevatorStatus = false;
            }

            if (parkingForTruckStatus.trim().equals("true")) {
                parkingForTruckSwitch.setChecked(true);
                this.parkingForTruckStatus = true;
            } else {
                parkingForTruckSwitch.setChecked(false);
                this.parkingForTruckStatus = false;
            }

            // A non-numeric index, such as an empty preference, leaves the spinner at its current
            // position.
            try {
                int parkingIdx = Integer.parseInt(parkingToDoorIndex);
                parkingToDoorSpinner.setSelection(parkingIdx);
            } catch (NumberFormatException ignored) {
            }

            try {
                int stairsToBuildingIdx = Integer.parseInt(stairsToBuildingIndex);
                stairsToBuildingSpinner.setSelection(stairsToBuildingIdx);
            } catch (NumberFormatException ignored) {
            }


            Log.d("xx_save_tracker", address);
            // A real address is shown with the clear icon. The "null" marker or an empty value
            // shows an empty box with the search icon, and the marker is kept in currentAddress.
            if (!address.trim().equals("") && !address.trim().equals("null")) {
                currentAddress = address;
                Log.d("xxx_address_data", "1=" + currentAddress);
                searchBox.setText(address);
                clearAddressIcon.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.GONE);
            } else if (address.trim().equals("null")) {
                currentAddress = "null";
                Log.d("xxx_address_data", "2=" + currentAddress);
                searchBox.setText("");
                clearAddressIcon.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
            } else {
                currentAddress = "";
                searchBox.setText("");
                clearAddressIcon.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
            }


        } catch (Exception e) {
            // A failure while restoring is only printed; the listener wiring below still runs.
            e.printStackTrace();
        }

        backArrow.setOnClickListener(this);
        autoCompleteEraseIcon.setOnClickListener(this);
        searchBox.addTextChangedListener(new AddressTextWatcher(this));
        superWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this));
        disAssemblySwitch.setOnCheckedChangeListener(new AddressFromElevatorListener(this));
        parkingForTruckSwitch.setOnCheckedChangeListener(new AddressFromTruckParkingListener(this));

        // Closes any suggestion list left open after the restored text was set.
        if (searchBox != null) {
            searchBox.dismissDropDown();
        }

    }

    /**
     * The map passed in is not used; setupMap fetches it from mapFragment instead.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        loadSavedLocation();
    }

    /**
     * Mode 0 only. The parking-to-door spinner shows hint 6 and any other spinner shows hint 7,
     * each once, with the marker stored as it is shown. Existing bubbles are cleared first even
     * when the hint was already seen.
     */
    @Override
    public void onSpinnerSelected(Spinner spin) {
        if (activityMode == 0) {
            clearHintBubbles();

            String balloons = PrefsUtil.getPreference("balloons_address_from", getActivity().getApplicationContext());

            if (spin.getId() == parkingToDoorSpinner.getId()) {
                if (!balloons.contains("-6-")) {
                    showHintBubble(6);
                    balloons += "-6-";
                    PrefsUtil.putPreference("balloons_address_from", balloons, getActivity().getApplicationContext());
                }
            } else {
                if (!balloons.contains("-7-")) {
                    showHintBubble(7);
                    balloons += "-7-";
                    PrefsUtil.putPreference("balloons_address_from", balloons, getActivity().getApplicationContext());
                }
            }
        }

    }

    /**
     * Picking any entry past position 0, which the save paths treat as no choice, clears the
     * bubbles and records the hint as seen without showing it. For example, picking entry 2 on
     * stairs-to-building appends "-7-" if it is missing.
     */
    @Override
    public void onItemSelected(Spinner spin, View view, int pos, long l) {
        if (activityMode == 0) {
            if (pos > 0) {
                clearHintBubbles();

                String balloons = PrefsUtil.getPreference("balloons_address_from", getActivity().getApplicationContext());

                if (spin.getId() == parkingToDoorSpinner.getId()) {
                    if (!balloons.contains("-6-")) {
                        balloons += "-6-";
                        PrefsUtil.putPreference("balloons_address_from", balloons, getActivity().getApplicationContext());
                    }
                } else {
                    if (!balloons.contains("-7-")) {
                        balloons += "-7-";
                        PrefsUtil.putPreference("balloons_address_from", balloons, getActivity().getApplicationContext());

                        Log.d("xxx_dsdas", "saved -7-");
                    }
                }
            }
        }

    }

    /**
     * Changes only clickability; the "next_drop_off" branch of onClick locks it before saving.
     */
    public void setSaveButtonLocked(Boolean isLocked) {
        if (isLocked) {
            saveButton.setClickable(false);
        } else {
            saveButton.setClickable(true);
        }
    }

    /**
     * Writes every field unconditionally, empty values included, unlike the save-button path.
     * Spinner text is stored as "" at position 0, while the index is always stored. A blank
     * address also blanks the coordinates; the "null" marker is not blank, so it keeps them. A
     * NullPointerException, for example from views not yet created, ends the save quietly,
     * possibly after some keys were already written.
     */
    public void saveFormState() {
        try {
            Context context = getActivity().getApplicationContext();
            String aptNumber = aptNumberInput.getText().toString().trim();
            String floorNumber = floorNumberInput.getText().toString().trim();

            String parkingToDoorPosition = parkingToDoorSpinner.getSelectedItem().toString();
            String stairsToBuildingPosition = stairsToBuildingSpinner.getSelectedItem().toString();

            PrefsUtil.putPreference("Moving From_apt_number", aptNumber, context);
            PrefsUtil.putPreference("Moving From_floor_number", floorNumber, context);
            PrefsUtil.putPreference("Moving From_elevator_status", elevatorStatus.toString(), context);
            PrefsUtil.putPreference("Moving From_parking_for_truck_status", parkingForTruckStatus.toString(), context);
            PrefsUtil.putPreference("Moving From_parking_to_door", "" + (parkingToDoorSpinner.getSelectedItemPosition() == 0 ? "" : parkingToDoorPosition), context);
            PrefsUtil.putPreference("Moving From_parking_to_door_index", "" + parkingToDoorSpinner.getSelectedItemPosition(), context);
            PrefsUtil.putPreference("Moving From_stairs_to_building", "" + (stairsToBuildingSpinner.getSelectedItemPosition() == 0 ? "" : stairsToBuildingPosition), context);
            PrefsUtil.putPreference("Moving From_stairs_to_building_index", "" + stairsToBuildingSpinner.getSelectedItemPosition(), context);
            PrefsUtil.putPreference("Moving From_address", currentAddress, context);

            if (currentAddress.trim().equals("")) {
                latitude = "";
                longitude = "";
            }

            PrefsUtil.putPreference("Moving From_lat", latitude, context);
            PrefsUtil.putPreference("Moving From_lon", longitude, context);
        } catch (NullPointerException ignored) {

        }


    }

    /**
     * Routes on the view's tag, trimmed and compared case-insensitively; a view with no tag throws
     * here and is only printed by the outer catch.
     */
    @Override
    public void onClick(View view) {
        try {
            String action = view.getTag().toString().trim();

            // Sits outside the else-if chain below; it hides the keyboard and moves focus off the
            // inputs.
            if (action.equalsIgnoreCase("no_action")) {
                inputMethodManager.hideSoftInputFromWindow(inputWrapper.getWindowToken(), 0);
                inputWrapper.requestFocus();
            }

            // Stores the "null" marker rather than "", which later reads treat as a deliberate
            // erase, and drops the coordinates.
            if (action.equalsIgnoreCase("btn_auto_complete_erase")) {
                if (searchBox != null) {
                    searchBox.setText("");
                }

                this.currentAddress = "null";
                Log.d("xxx_address_data", "8=" + currentAddress);
                latitude = "";
                longitude = "";
                clearAddressIcon.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
            } else if (action.equalsIgnoreCase("next_drop_off")) {

                // Locked before saving and navigating, so later taps on it do not reach onClick.
                setSaveButtonLocked(true);

                Context context = getActivity().getApplicationContext();
                String aptNumber = aptNumberInput.getText().toString().trim();
                String floorNumber = floorNumberInput.getText().toString().trim();

                String parkingToDoorPosition = parkingToDoorSpinner.getSelectedItem().toString();
                String stairsToBuildingPosition = stairsToBuildingSpinner.getSelectedItem().toString();

                // Without an address the search box is focused and the keyboard hidden, but saving
                // and navigation still go ahead.
                if (currentAddress.trim().equals("") || currentAddress.trim().equals("null")) {
                    try {
                        searchBox.requestFocus();
                        inputMethodManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                    } catch (Exception ignored) {

                    }
                }

                // Unlike saveFormState, empty apartment and floor numbers are not written, so
                // earlier saved values stay.
                if (!aptNumber.trim().equals("")) {
                    PrefsUtil.putPreference("Moving From_apt_number", aptNumber, context);
                }

                if (!floorNumber.trim().equals("")) {
                    PrefsUtil.putPreference("Moving From_floor_number", floorNumber, context);
                }

                PrefsUtil.putPreference("Moving From_elevator_status", elevatorStatus.toString(), context);
                PrefsUtil.putPreference("Moving From_parking_for_truck_status", parkingForTruckStatus.toString(), context);
                PrefsUtil.putPreference("Moving From_parking_to_door", "" + (parkingToDoorSpinner.getSelectedItemPosition() == 0 ? "" : parkingToDoorPosition), context);
                PrefsUtil.putPreference("Moving From_parking_to_door_index", "" + parkingToDoorSpinner.getSelectedItemPosition(), context);
                PrefsUtil.putPreference("Moving From_stairs_to_building", "" + (stairsToBuildingSpinner.getSelectedItemPosition() == 0 ? "" : stairsToBuildingPosition), context);
                PrefsUtil.putPreference("Moving From_stairs_to_building_index", "" + stairsToBuildingSpinner.getSelectedItemPosition(), context);


                // The address is written only when non-blank, and the coordinates only when both
                // are known; with the erased marker, the text "null" is stored as the address.
                if (!currentAddress.trim().equals("")) {
                    PrefsUtil.putPreference("Moving From_address", currentAddress, context);

                    if (!latitude.trim().equals("") && !longitude.trim().equals("")) {
                        PrefsUtil.putPreference("Moving From_lat", latitude, context);
                        PrefsUtil.putPreference("Moving From_lon", longitude, context);
                    }
                }

                try {
                    // A failing put is rethrown as an unchecked exception; a null analytics
                    // instance is ignored.
                    JSONObject properties = new JSONObject();
                    properties.put("Source", "From Address");
                    properties.put("Type", "Navigation");
                    properties.put("Label", "Drop off Address");
                    properties.put("Time", formatTimeNow());
                    analytics.track("Navigation btn Clicked", properties);
                } catch (JSONException e) {
                    throw new RuntimeException("Could not encode hour of the day in JSON");
                } catch (NullPointerException ne) {

                }


                // The host is cast to LaunchActivity in mode 0 and to MoveActivity in mode 1; both
                // then show the drop-off address screen.
                if (activityMode == 0) {
                    clearHintBubbles();
                    // mark every hint of this screen as already shown
                    PrefsUtil.putPreference("balloons_address_from", "-1--2--3--6--7-", getActivity().getApplicationContext());

                    ((LaunchActivity) getActivity()).showAddressToFragment(true);
                } else {
                    ((MoveActivity) getActivity()).showAddressToFragment(true);
                }

                try {
                    inputMethodManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (action.equalsIgnoreCase("btn_back")) {

                // In mode 1, a visited_move_detail_page value of "true" saves the form and resets
                // the host's navigation; otherwise the host goes back. Mode 0 uses the normal back
                // path, although onCreateView hides the back control in that mode.
                if (activityMode == 1) {
                    String cameFromMoveDetails = PrefsUtil.getPreference("visited_move_detail_page", getActivity().getApplicationContext());

                    if (cameFromMoveDetails != null && cameFromMoveDetails.trim().equalsIgnoreCase("true")) {
                        this.saveFormState();
                        ((MoveActivity) getActivity()).resetNavigation();
                    } else {
                        ((MoveActivity) getActivity()).goBack();
                    }
                } else {
                    getActivity().onBackPressed();
                }
            } else if (action.equalsIgnoreCase("btn_hint_close_1")) {
                // Each close branch appends its marker without checking for it; duplicates do no
                // harm because readers only test contains.
                clearHintBubbles();

                String prevBalloons = PrefsUtil.getPreference("balloons_address_from", getActivity().getApplicationContext());
                prevBalloons += "-1-";
                PrefsUtil.putPreference("balloons_address_from", prevBalloons, getActivity().getApplicationContext());

            } else if (action.equalsIgnoreCase("btn_hint_close_2")) {
                clearHintBubbles();

                String prevBalloons = PrefsUtil.getPreference("balloons_address_from", getActivity().getApplicationContext());
                prevBalloons += "-2-";
                PrefsUtil.putPreference("balloons_address_from", prevBalloons, getActivity().getApplicationContext());

            } else if (action.equalsIgnoreCase("btn_hint_close_3")) {
                clearHintBubbles();

                String prevBalloons = PrefsUtil.getPreference("balloons_address_from", getActivity().getApplicationContext());
                prevBalloons += "-3-";
                PrefsUtil.putPreference("balloons_address_from", prevBalloons, getActivity().getApplicationContext());

            } else if (action.equalsIgnoreCase("btn_hint_close_6")) {
                clearHintBubbles();

                String prevBalloons = PrefsUtil.getPreference("balloons_address_from", getActivity().getApplicationContext());
                prevBalloons += "-6-";
                PrefsUtil.putPreference("balloons_address_from", prevBalloons, getActivity().getApplicationContext());

            } else if (action.equalsIgnoreCase("btn_hint_close_7")) {
                clearHintBubbles();

                String prevBalloons = PrefsUtil.getPreference("balloons_address_from", getActivity().getApplicationContext());
                prevBalloons += "-7-";
                PrefsUtil.putPreference("balloons_address_from", prevBalloons, getActivity().getApplicationContext());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Picks the mode from the host's type and builds both spinner adapters from string arrays
     * before any view exists, so onCreateView can attach them. The analytics instance comes from
     * the host's getMixpanel, with the cast chosen by mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() instanceof MoveActivity) {
            activityMode = 1;
        } else {
            activityMode = 0;
        }

        ArrayList<String> parkingToDoorValues = new ArrayList<String>();
        Collections.addAll(parkingToDoorValues, getActivity().getResources().getStringArray(R.array.parking_to_door));
        parkingToDoorAdapter = new PlainSpinnerAdapter(getActivity(), R.layout.adapter_spinner, parkingToDoorValues, getActivity().getResources());

        ArrayList<String> stairsToBuildingValues = new ArrayList<String>();
        Collections.addAll(stairsToBuildingValues, getActivity().getResources().getStringArray(R.array.stair_to_building));
        stairsToBuildingAdapter = new PlainSpinnerAdapter(getActivity(), R.layout.adapter_spinner, stairsToBuildingValues, getActivity().getResources());

        if (activityMode == 0) {
            analytics = ((LaunchActivity) getActivity()).getMixpanel();
        } else {
            analytics = ((MoveActivity) getActivity()).getMixpanel();
        }

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator transition;
        // AppFlags.flagThree is static, so only the first time any instance animates in this
        // process gets a zero-length fade, which makes that entry instant. Later transitions use
        // the default animator, which for a platform Fragment is null unless one is set.
        if (!AppFlags.flagThree) {
            transition = AnimatorInflater.loadAnimator(getActivity(), android.R.animator.fade_in);
            transition.setDuration(0);
            AppFlags.flagThree = true;
        } else {
            transition = super.onCreateAnimator(transit, enter, nextAnim);
        }

        return transition;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout attributes are dropped and attaching
        // the view is left to the framework.
        View rootView = inflater.inflate(R.layout.fragment_address_from, null);
        layoutInflater = inflater;


        if (rootView != null) {
            this.superWrapper = (ViewGroup) rootView.findViewById(R.id.super_wrapper);
            fontManager = new FontManager(getActivity().getApplicationContext());

            // "parking to door" adapter
            parkingToDoorSpinner = (FocusListenSpinner) rootView.findViewById(R.id.parking_to_door);
            parkingToDoorSpinner.setAdapter(parkingToDoorAdapter);
            parkingToDoorSpinner.setSpinnerEventsListener(this);
            parkingToDoorSpinner.setOnItemSelectedListener(this);
            parkingToDoorArrow = rootView.findViewById(R.id.parking_to_door_arrow);

            // "stairs to building" adapter
            stairsToBuildingArrow = rootView.findViewById(R.id.stairs_to_building_arrow);
            fontManager.styleTextView(rootView.findViewById(R.id.text_elevator), false);
            fontManager.styleTextView(rootView.findViewById(R.id.text_parking_for_truck), false);
            stairsToBuildingSpinner = (FocusListenSpinner) rootView.findViewById(R.id.stairs_to_building);
            stairsToBuildingSpinner.setAdapter(stairsToBuildingAdapter);
            stairsToBuildingSpinner.setSpinnerEventsListener(this);
            stairsToBuildingSpinner.setOnItemSelectedListener(this);

            // Tagged "btn_back" for onClick; hidden in mode 0.
            View backArrowHolder = rootView.findViewById(R.id.back_buttons_wrapper);
            backArrowHolder.setTag("btn_back");

            if (activityMode == 0) {
                backArrowHolder.setVisibility(View.GONE);
            }

            inputWrapper = rootView.findViewById(R.id.input_wrapper);
            inputWrapper.setTag("no_action");
            inputWrapper.setOnClickListener(this);

            // hints
            hintWrapper = (LinearLayout) rootView.findViewById(R.id.hint_inclusion_wrapper);
            hintWrapperForAutoComplete = (LinearLayout) rootView.findViewById(R.id.hint_inclusion_wrapper_for_auto_complete);
            hintWrapperForEditTexts = (LinearLayout) rootView.findViewById(R.id.hint_inclusion_wrapper_for_edit_texts);

            // fontManager's style methods return the styled view typed for its kind, which is how
            // the fields below get their types.
            saveButton = fontManager.styleButton(rootView.findViewById(R.id.btn_save_changes), false);
            disAssemblySwitch = (Switch) rootView.findViewById(R.id.option_dis_assembly);
            parkingForTruckSwitch = (Switch) rootView.findViewById(R.id.option_parking_for_truck);

            fontManager.styleTextView(rootView.findViewById(R.id.text_floor_no_label), false);
            fontManager.styleTextView(rootView.findViewById(R.id.text_apt_no_label), false);
            floorNumberInput = fontManager.styleEditText(rootView.findViewById(R.id.text_floor_no), false);
            aptNumberInput = fontManager.styleEditText(rootView.findViewById(R.id.text_apt_no), false);
            fontManager.styleTextView(rootView.findViewById(R.id.title), false);

            // Same id as backArrowHolder, so this click target carries the "btn_back" tag set
            // above.
            View backArrowClick = rootView.findViewById(R.id.back_buttons_wrapper);
            // clearAddressIcon, found further down, is this same view, looked up a second time.
            autoCompleteEraseIcon = (ImageView) rootView.findViewById(R.id.auto_complete_erase);
            autoCompleteEraseIcon.setTag("btn_auto_complete_erase");
            searchBox = fontManager.styleAutoCompleteView(rootView.findViewById(R.id.search_box), false);
            // Suggestions come from AddressSuggestionAdapter, which is handed this fragment and
            // the application context.
            searchBox.setAdapter(new AddressSuggestionAdapter(this, getActivity().getApplicationContext(), R.layout.auto_complete_list_item));
            searchBox.setOnItemClickListener(this);
            searchBox.setOnFocusChangeListener(this);
            searchBox.setOnClickListener(this);
            // This tag matches no onClick branch, so tapping the search box changes nothing there.
            searchBox.setTag("view_auto_complete");

            aptNumberInput.setOnFocusChangeListener(this);
            floorNumberInput.setOnFocusChangeListener(this);
            parkingToDoorSpinner.setOnFocusChangeListener(this);
            stairsToBuildingSpinner.setOnFocusChangeListener(this);
            backArrow = (ImageView) rootView.findViewById(R.id.ic_back_arrow);
            searchIcon = (ImageView) rootView.findViewById(R.id.ic_search);
            clearAddressIcon = (ImageView) rootView.findViewById(R.id.auto_complete_erase);
            backArrowClick.setOnClickListener(this);
            searchBox.setOnEditorActionListener(this);

            ImageView searchBoxIcon = (ImageView) rootView.findViewById(R.id.icon_search_box);
            searchBoxIcon.setImageResource(R.drawable.ic_address_from);

            saveButton.setTag("next_drop_off");
            saveButton.setOnClickListener(this);

            // shown hints are remembered as "-n-" markers in this preference
            String savedBalloons = PrefsUtil.getPreference("balloons_address_from", getActivity().getApplicationContext());

            // Hint 1 is recorded as shown as soon as it is added rather than when closed, so it
            // appears in at most one view creation.
            if (!savedBalloons.contains("-1-")) {
                RelativeLayout bubble = (RelativeLayout) layoutInflater.inflate(R.layout.inflate_hint_message_part, null);
                hintWrapperForAutoComplete.addView(bubble);
                TextView valueTxt = fontManager.styleTextView(bubble.findViewById(R.id.msg_for_flat_rates), false);
                valueTxt.setText(R.string.bubble_hint_input_address);
                valueTxt.setTag("btn_hint_close_1");
                valueTxt.setOnClickListener(this);

                View closeBtn = bubble.findViewById(R.id.btn_close);
                closeBtn.setTag("btn_hint_close_1");
                closeBtn.setOnClickListener(this);

                savedBalloons += "-1-";
                PrefsUtil.putPreference("balloons_address_from", savedBalloons, getActivity().getApplicationContext());
            }

            // In mode 0, while this fragment is shown, focus goes to the search box and the
            // keyboard is requested.
            if (activityMode == 0 && ((LaunchActivity) getActivity()).isAddressFromFragmentShown()) {
                searchBox.requestFocus();
                inputMethodManager.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
            }
        }

        // Tracked on every view creation; failures are handled as in the save-button event.
        try {
            JSONObject properties = new JSONObject();
            properties.put("Time", formatTimeNow());
            properties.put("Source", "Pick Up Address");
            analytics.track("Pick Up", properties);
        } catch (JSONException e) {
            throw new RuntimeException("Could not encode hour of the day in JSON");
        } catch (NullPointerException e) {

        }

        return rootView;
    }

    /**
     * Clears the map, removes the map fragment if it is still attached, and drops the map
     * reference so setupMap fetches a new one. It then saves the form before super, while its
     * views are still reachable.
     */
    @Override
    public void onDestroyView() {
        try {
            map.clear();
        } catch (NullPointerException n) {

        }

        try {
            if (mapFragment != null) {
                // Committed in its own transaction; any failure, such as committing after state
                // was saved, is ignored.
                if (getFragmentManager().findFragmentById(mapFragment.getId()) != null) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.remove(mapFragment);
                    ft.commit();
                }
            }
        } catch (Exception e) {

        }

        map = null;

        Log.d("xx_save_tracker", "from address details saved");
        this.saveFormState();
        super.onDestroyView();
    }

    /**
     * The Done key moves focus to inputWrapper and reports the action as handled; any other action
     * returns false so the default handling runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            try {
                if (inputWrapper != null) {
                    inputWrapper.requestFocus();
                }
                return true;
            } catch (Exception e) {

            }
        }
        return false;
    }

    /**
     * Acts only when a view gains focus in mode 0. The floating and field hints are cleared each
     * time; the apartment and floor fields then show hint 2 or 3 once and hide the address hint.
     * For example, "-1-" becomes "-1--2-" after the apartment field gets focus. The preference is
     * written back every time, unchanged when nothing was added.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            String balloons = PrefsUtil.getPreference("balloons_address_from", getActivity().getApplicationContext());
            if (activityMode == 0) {
                hintWrapper.removeAllViews();
                hintWrapperForEditTexts.removeAllViews();

                if (view.getId() == aptNumberInput.getId()) {
                    if (!balloons.contains("-2-")) {
                        hintWrapperForAutoComplete.removeAllViews();
                        showHintBubble(2);
                        balloons += "-2-";
                    }
                } else if (view.getId() == floorNumberInput.getId()) {
                    if (!balloons.contains("-3-")) {
                        hintWrapperForAutoComplete.removeAllViews();
                        showHintBubble(3);
                        balloons += "-3-";
                    }
                }

                PrefsUtil.putPreference("balloons_address_from", balloons, getActivity().getApplicationContext());
            }

        }
    }

    /**
     * Takes the tapped description as the address, then looks up the place id at the same position
     * in placeIds. Details are fetched on the thread pool executor, so the task runs alongside
     * other AsyncTasks rather than queued behind them. If placeIds has no entry at that position,
     * the exception is printed after currentAddress has already changed.
     */
    @Override
    public void onItemClick(AdapterView adapter, View view, int position, long id) {
        try {
            this.currentAddress = (String) adapter.getItemAtPosition(position);
            Log.d("xxx_address_data", "9=" + currentAddress);
            String placeId = placeIds.get(position);

            new AddressFromPlaceDetailsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, placeId);

            try {
                inputMethodManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            hintWrapperForAutoComplete.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cancels a map retry that is still pending.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(mapRetryTask);
    }

    /**
     * initMap runs on every resume. activityMode is then set again from the host, since the static
     * field may have been set by an instance in another host.
     */
    @Override
    public void onResume() {
        super.onResume();
        initMap();

        if (getActivity() instanceof MoveActivity) {
            activityMode = 1;
        } else {
            activityMode = 0;
        }

    }
}
