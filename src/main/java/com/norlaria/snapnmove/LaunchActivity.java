/*
 * Hosts one fragment container and a side drawer, and moves between the splash, home, address,
 * move-date, capture and preview screens by adding fragments whose back-stack names are their
 * class names. Each show method first tries to pop back to an existing entry with that name and
 * adds a new fragment only when none is found. Back presses and back-stack changes dispatch on
 * whichever fragment is now in the container, to refresh it and to lock or unlock the drawer. On
 * start a location client is connected when a network is available, and once connected the last
 * known location is reverse geocoded and saved to preferences with its coordinates. A camera is
 * shared with the capture screen: it is released in onPause and reopened by a background task in
 * onResume whenever the field is null.
 */
package com.norlaria.snapnmove;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

import io.fabric.sdk.android.Fabric;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.norlaria.snapnmove.adapter.DrawerAdapter;
import com.norlaria.snapnmove.address.AddressFromFragment;
import com.norlaria.snapnmove.address.AddressToFragment;
import com.norlaria.snapnmove.address.CaptureFragment;
import com.norlaria.snapnmove.address.HomeFragment;
import com.norlaria.snapnmove.address.MoveDateFragment;
import com.norlaria.snapnmove.address.PreviewFragment;
import com.norlaria.snapnmove.address.LaunchSplashFragment;
import com.norlaria.snapnmove.interfaces.SimpleCallback;
import com.norlaria.snapnmove.common.ServerConfig;
import com.norlaria.snapnmove.util.AppFlags;
import com.norlaria.snapnmove.util.PrefsUtil;
import com.norlaria.snapnmove.widget.picture.CaptureCameraPreview;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LaunchActivity class is responsible for providing base view container into
 * which all the other fragments/views are injected
 */
public class LaunchActivity extends Activity implements
        FragmentManager.OnBackStackChangedListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, SimpleCallback {

    /**
     * General member(s)
     */
    private DrawerLayout drawerLayout;
    /**
     * The drawer's menu list, and also the view handed to closeDrawer, so it must be the drawer
     * child of drawerLayout.
     */
    private ListView drawerList;
    /**
     * Built in onCreate, connected in onStart only when a network is up, and disconnected in
     * onStop if connected.
     */
    protected GoogleApiClient googleApiClient;
    /**
     * Null until onConnected runs, and stays null when the fused provider has no cached fix.
     */
    protected Location lastLocation;
    /**
     * Set in onCreate and flushed in onDestroy.
     */
    private MixpanelAPI mixpanel;

    /**
     * Static data member(s)
     */
    public static Boolean isCameraOpen = false, hasFlash = false;
    /**
     * Stays -1 until setCameraId is called; nothing in this class assigns it otherwise.
     */
    private static int cameraId = -1;
    /**
     * Filled in onCreate from the display metrics; both are zero before the first onCreate.
     */
    public static float screenHeightPx = 0, screenWidthPx = 0;
    /**
     * Cleared on every onResume.
     */
    public static Boolean isNavigating = false;
    /**
     * Set true when home reaches the top of the stack and false when back from the preview screen
     * goes to the move-date screen.
     */
    public static Boolean isDrawerEnabled = true;
    public static int previewWidth = 0, previewHeight = 0;
    /**
     * Holds the type passed to the latest showChooserFragment call; it is set even when an
     * existing capture entry is popped to instead of a new one being added.
     */
    public static int pendingChooserType = 0;
    public static int getCameraId() {
        return cameraId;
    }

    public static void setCameraId(int cameraId) {
        LaunchActivity.cameraId = cameraId;
    }

    /**
     * View(s)
     */
    private CaptureFragment chooserFragment;
    /**
     * Only stored and returned through setCameraPreview and getCameraPreview in this class.
     */
    private CaptureCameraPreview cameraPreview;

    /**
     * Builds the google api client with the location api
     */
    protected synchronized void buildGoogleApiClient() {
        // This activity is passed as both its connection callbacks and its connection-failed
        // listener, which is why it implements their methods below.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    /**
     * Method responsible for reverse geocoding to
     * fetch address
     *
     * @param lat - Latitude in double
     * @param lon - Longitude in double
     */
    private void reverseGeocode(double lat, double lon) {
        // Results are requested in the device's default locale.
        Geocoder gcd = new Geocoder(getApplicationContext(), Locale.getDefault());
        Boolean hasResults = false;
        try {
            // Asks for at most one address, so only the closest match is used.
            List<Address> addresses = gcd.getFromLocation(lat, lon, 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder();
                // Joins the non-blank address lines with commas; for lines "12 Main St" and
                // "Springfield" the stored text is "12 Main St,Springfield".
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (!address.getAddressLine(i).trim().equals("")) {
                        if (i > 0)
                            strReturnedAddress.append(",");
                        strReturnedAddress.append(address.getAddressLine(i));
                    }
                }
                // The joined text is trimmed and stored under CURRENT_ADDRESS.
                PrefsUtil.putPreference("CURRENT_ADDRESS", strReturnedAddress.toString().trim(), getApplicationContext());
                hasResults = true;
            }
        } catch(IOException | NullPointerException | IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        // When nothing was stored, because of an empty result or an exception, LaunchAddressTask
        // gets the same coordinates as varargs on the shared thread pool.
        if (!hasResults) {
            new LaunchAddressTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lat, lon);
        }
    }

    /**
     * Provides an instance of mixpanel api
     *
     * @return - Mixpanel api instance
     */
    public MixpanelAPI getMixpanel() {
        return mixpanel;
    }

    /**
     * Returns the current time as a readable string
     *
     * @return - Current time in string
     */
    private String getTimeStamp() {
        // Fields are unpadded and AM_PM is 0 or 1, so 2:05:09 PM gives "14:5:9 - 1".
        Calendar ca = Calendar.getInstance();
        return ca.get(Calendar.HOUR_OF_DAY) + ":" + ca.get(Calendar.MINUTE) + ":" + ca.get(Calendar.SECOND)
                + " - " + ca.get(Calendar.AM_PM);
    }

    /**
     * Responsible for loading camera
    */
    static Camera openCamera() {
        // With several cameras, the first back-facing one that opens is returned; one that throws
        // on open is skipped and the next index is tried. With two cameras, a failing back camera
        // at index 0 and a front camera at index 1 give null. With exactly one camera
        // Camera.open() is called with no index, and with none the result is null.
        int cameraCount;
        Camera cam = null;
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            cameraCount = Camera.getNumberOfCameras();
            if (cameraCount > 1) {
                for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
                    Camera.getCameraInfo(camIdx, cameraInfo);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        try {
                            cam = Camera.open(camIdx);
                            break;
                        } catch (RuntimeException e) {
                            Log.d("camera_open_task", "177xxx-error" + e.getMessage());
                            e.printStackTrace();
                            continue;
                        }
                    }
                }
            } else if (cameraCount == 1) {
                try {
                    return Camera.open();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (NoSuchElementException e) {
            Log.d("camera_open_task", "1erxx");
        }
        return cam;
    }

    /**
     * Responses on-connection suspended event, this event is triggered
     * at times when the google api service has been disconnected
     *
     * Attempts to reconnect
     *
     * @param i - Exposed by the callback method (not in-use)
     */
    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects at once whenever the connection is suspended.
        googleApiClient.connect();
    }

    /**
     * Stores the camera instance
     *
     * @param camer - Camera object
     */
    public void setCamera(Camera camer) {
        // Only replaces the reference; any camera already held in the field is not released here.
        camera = camer;
    }

    /**
     * Callback executed on establishing connection with
     * APIs (such as GPS)
     *
     * @param connectionHint - Exposed by the callback method (not in-use)
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        // getLastLocation returns a cached fix or null, and nothing is stored when it is null.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (lastLocation != null) {
            double latitude = lastLocation.getLatitude();
            double longitude = lastLocation.getLongitude();
            // The address lookup runs before the coordinates are saved.
            reverseGeocode(latitude, longitude);
            String strLat = Double.toString(latitude);
            String strLng = Double.toString(longitude);
            // Coordinates are saved as Double.toString text, so 51.5 is stored as "51.5".
            PrefsUtil.putPreference("CURRENT_LAT", strLat, getApplicationContext());
            PrefsUtil.putPreference("CURRENT_LON", strLng, getApplicationContext());
        }
    }

    /**
     * Failures are ignored, so lastLocation and the stored preferences keep their previous values.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {}

    /**
     * Stores the preview widget instance
     */
    public void setCameraPreview(CaptureCameraPreview cameraPreview) {
        this.cameraPreview = cameraPreview;
    }

    /**
     * Closes the menu drawer
     */
    final void closeMenu() {
        // Relies on drawerLayout and drawerList having been found in onCreate.
        drawerLayout.closeDrawer(drawerList);
    }

    /**
     * Shows the home fragment, animated when the flag is set
     */
    public void showHomeFragment(Boolean backStack) {
        // popBackStackImmediate(tag, 0) pops every entry above the one named with the class name,
        // leaving it on top, and returns true if it did. So when home is already on the stack
        // under later screens, those screens are popped and no second home is added.
        HomeFragment homeFragment = new HomeFragment();
        String homeFragmentTag = homeFragment.getClass().getName();
        if (!getFragmentManager().popBackStackImmediate(homeFragmentTag, 0) && (getFragmentManager().findFragmentByTag(homeFragmentTag) == null)) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // The flag only chooses whether the slide animations are used; the back-stack entry is
            // added either way.
            if (backStack) {
                transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right,
                        R.animator.slide_in_left, R.animator.slide_out_right);
            }
            transaction.add(R.id.fragment_container, homeFragment);
            transaction.addToBackStack(homeFragmentTag);
            transaction.commit();
        }
    }

    /**
     * Shows the chooser fragment for the requested chooser type
     *
     * Fragment creates a transaction
     * --- Sets transition animation
     * --- Adds the new fragment
     * --- adds changes to the stack
     */
    public void showChooserFragment(Boolean addToStack, int chooserTypeReq) {
        // Each call builds a new CaptureFragment, which is only committed when no matching entry
        // is found.
        chooserFragment = new CaptureFragment();
        pendingChooserType = chooserTypeReq;
        String captureFragmentTag = chooserFragment.getClass().getName();
        if (addToStack) {
            // With addToStack the name gets a "_new" suffix, so it does not match the plain
            // class-name entry that onCreate's capture path creates. The entry is added to the
            // back stack in both cases, and the flag only picks its name.
            captureFragmentTag += "_new";
        }
        if (!getFragmentManager().popBackStackImmediate(captureFragmentTag, 0) && (getFragmentManager().findFragmentByTag(captureFragmentTag) == null)) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // The slide-up and slide-down animations apply both when entering and leaving and when
            // the entry is popped.
            transaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down,
                    R.animator.slide_up, R.animator.slide_down);
            transaction.add(R.id.fragment_container, chooserFragment);
            transaction.addToBackStack(captureFragmentTag);
            transaction.commit();
        }
    }

    /**
     * Starts the move activity, finishing this one when the flag is set
     */
    public void openMoveActivity(Boolean finishThis) {
        // finish runs after startActivity, so this activity leaves the stack only when finishThis
        // is true.
        startActivity(new Intent(this, MoveActivity.class));
        if (finishThis) {
            finish();
        }
    }

    /**
     * Returns the stored preview widget instance
     */
    public CaptureCameraPreview getCameraPreview() {
        return cameraPreview;
    }

    /**
     * Shows the address-from fragment
     *
     * Fragment creates a transaction
     * --- Sets transition animation
     * --- Adds the new fragment
     */
    public void showAddressFromFragment(Boolean addToStack) {
        // Without addToStack the fragment is added with no back-stack entry, so back cannot remove
        // it and later pops by name cannot find it.
        AddressFromFragment addressFromFragment = new AddressFromFragment();
        String addressFromFragmentTag = addressFromFragment.getClass().getName();
        if (!getFragmentManager().popBackStackImmediate(addressFromFragmentTag, 0) && (getFragmentManager().findFragmentByTag(addressFromFragmentTag) == null)) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right,
                    R.animator.slide_in_left, R.animator.slide_out_right);
            transaction.add(R.id.fragment_container, addressFromFragment);
            if (addToStack) {
                transaction.addToBackStack(addressFromFragmentTag);
            }
            transaction.commit();
        }
    }

    /**
     * The drawer is unlocked before the pop-or-add check, so it is unlocked even when an existing
     * preview entry is popped to.
     */
    public void showGalleryFragment() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        PreviewFragment previewFragment = new PreviewFragment();
        String previewFragmentTag = previewFragment.getClass().getName();
        if (!getFragmentManager().popBackStackImmediate(previewFragmentTag, 0) && (getFragmentManager().findFragmentByTag(previewFragmentTag) == null)) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right,
                    R.animator.slide_in_left, R.animator.slide_out_right);
            // Unlike showHomeFragment, the animations are always applied.
            transaction.add(R.id.fragment_container, previewFragment);
            transaction.addToBackStack(previewFragmentTag);
            transaction.commit();
        }
    }

    /**
     * Shows the address-to fragment
     *
     * Fragment creates a transaction
     * --- Sets transition animation
     * --- Adds the new fragment
     */
    public void showAddressToFragment(Boolean addToStack) {
        AddressToFragment addressToFragment = new AddressToFragment();
        String addressToFragmentTag = addressToFragment.getClass().getName();
        if (!getFragmentManager().popBackStackImmediate(addressToFragmentTag, 0) && (getFragmentManager().findFragmentByTag(addressToFragmentTag) == null)) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right,
                    R.animator.slide_in_left, R.animator.slide_out_right);
            transaction.add(R.id.fragment_container, addressToFragment);
            if (addToStack) {
                transaction.addToBackStack(addressToFragmentTag);
            }
            transaction.commit();
        }
    }

    /**
     * The SimpleCallback completion moves on to the address-from screen with a back-stack entry.
     */
    @Override
    public void onDone() {
        showAddressFromFragment(true);
    }

    /**
     * Shows the move date fragment
     *
     * Fragment creates a transaction
     * --- Sets transition animation
     * --- Adds the new fragment
     */
    public void showMoveDateFragment(Boolean addToStack) {
        // Follows the same pop-or-add pattern as the address screens, with the back-stack entry
        // added only when addToStack is true.
        MoveDateFragment moveDateFragment = new MoveDateFragment();
        String moveDateFragmentTag = moveDateFragment.getClass().getName();
        if (!getFragmentManager().popBackStackImmediate(moveDateFragmentTag, 0) && (getFragmentManager().findFragmentByTag(moveDateFragmentTag) == null)) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right,
                    R.animator.slide_in_left, R.animator.slide_out_right);
            transaction.add(R.id.fragment_container, moveDateFragment);
            if (addToStack) {
                transaction.addToBackStack(moveDateFragmentTag);
            }
            transaction.commit();
        }
    }

    /**
     * Provides a chooser instance
     *
     * @return - Chooser fragment
     */
    public CaptureFragment getChooserFragment() {
        return chooserFragment;
    }

    /**
     * Releases hold on camera resource
     */
    public void releaseCamera() {
        // Nulling the field lets onResume see that no camera is held and start LaunchCameraTask.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Package-private and shared with code that sets it through setCamera; released here in
     * releaseCamera and in onPause.
     */
    Camera camera;

    /**
     * Returns camera instance
     *
     * @return - Provides Camera instance
     */
    public Camera getCamera() {
        return camera;
    }

    /**
     * Starts the move activity, ignoring any failure
     */
    public void openMoveActivitySafely() {
        // Uses the application context, and any exception from startActivity is swallowed, so the
        // caller gets no sign of a failure.
        try {
            startActivity(new Intent(getApplicationContext(), MoveActivity.class));
        } catch (Exception ignore) { }
    }

    /**
     * Checks whether the address-from fragment is shown
     *
     * @return Yes / No
     */
    public Boolean isAddressFromFragmentShown()  {
        // Checks the fragment currently found in the container, so the result is false when the
        // container is empty.
        return (getFragmentManager().findFragmentById(R.id.fragment_container) instanceof AddressFromFragment);
    }

    /**
     * Checks whether the address-to fragment is shown
     *
     * @return Yes / No
     */
    public Boolean isAddressToFragmentShown()  {
        return (getFragmentManager().findFragmentById(R.id.fragment_container) instanceof AddressToFragment);
    }

    /**
     * Releases the camera held by the chooser fragment, if any
     */
    public void stopChooser() {
        // Does nothing when no capture screen has been created or restored yet.
        if (chooserFragment != null) {
            chooserFragment.releaseCamera();
        }
    }

    /**
     * Implements Android's back handlers
     *
     * Easily lets user navigate to previous screens
     */
    @Override
    public void onBackPressed() {
        // The action depends on the fragment currently in the container.
        Fragment fragmentInstance = getFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragmentInstance instanceof PreviewFragment) {
            // When handleBackPress returns false the press is consumed and nothing else happens.
            Boolean shouldGoBack = ((PreviewFragment) fragmentInstance).handleBackPress();
            if (shouldGoBack) {
                isDrawerEnabled = false;
                // Goes forward rather than popping: for the stack built by the GALLERY launch,
                // showMoveDateFragment finds the move-date entry under the preview and pops back
                // to it.
                showMoveDateFragment(true);
            }
        } else if (fragmentInstance instanceof AddressFromFragment) {
            // The address-from screen ends the activity even if back-stack entries remain.
            finish();
        } else if (fragmentInstance instanceof CaptureFragment)  {
            ((CaptureFragment) fragmentInstance).resetVideoChooser();
            ((CaptureFragment) fragmentInstance).cancelCapture();
            // The capture is reset and cancelled before the default pop removes the screen.
            super.onBackPressed();
        } else {
            // The default handler pops the top back-stack entry, or finishes the activity when
            // none is left.
            super.onBackPressed();
        }
    }

    /**
     * Registers event on fragment stack changed
     *
     * Refreshes the fragment now on top and
     * locks or unlocks the drawer for it
     */
    @Override
    public void onBackStackChanged() {
        // Runs after each commit or pop that changes the back stack and refreshes the fragment
        // that is now on top.
        Fragment fragmentInstance = getFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragmentInstance instanceof MoveDateFragment) {
            ((MoveDateFragment) fragmentInstance).preselectSavedDate();
            ((MoveDateFragment) fragmentInstance).registerDateListener();
        } else if (fragmentInstance instanceof HomeFragment) {
            ((HomeFragment) fragmentInstance).resetState();
            // Home marks the drawer enabled but keeps it locked closed.
            isDrawerEnabled = true;
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else if (fragmentInstance instanceof PreviewFragment) {
            // The preview screen sets the shared galleryShown flag, reloads its items and unlocks
            // the drawer.
            AppFlags.galleryShown = true;
            ((PreviewFragment) fragmentInstance).loadItems();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else if (fragmentInstance instanceof AddressFromFragment) {
            ((AddressFromFragment) fragmentInstance).setSaveButtonLocked(false);
            ((AddressFromFragment) fragmentInstance).restoreFormState();
        } else if (fragmentInstance instanceof AddressToFragment) {
            ((AddressToFragment) fragmentInstance).setNextButtonLocked(false);
            ((AddressToFragment) fragmentInstance).restoreFields();
        } else {
            // Only this branch and the home branch lock the drawer; the move-date and address
            // branches keep whatever lock mode was set before.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Initialize the app instance
     *
     * @param savedInstanceState - Saved state of application
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The client is built before onStart runs, so googleApiClient is never null there or in
        // onStop.
        super.onCreate(savedInstanceState);
        // Asks for a translucent window pixel format.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        buildGoogleApiClient();
        NorlariaApplication.isAppInForeground = true;
        setContentView(R.layout.activity_launcher);
        // Crashlytics is also initialised in NorlariaApplication.onCreate.
        Fabric.with(this, new com.crashlytics.android.Crashlytics());
        com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());

        // Drawer and its menu list
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        // The drawer starts locked closed; only the preview screen unlocks it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Five labels are added, and their order gives each item's position in the adapter used by
        // the click listener.
        ArrayList<String> items = new ArrayList<String>();
        items.add(getString(R.string.label_menu_item_1));
        items.add(getString(R.string.label_menu_item_2));
        items.add(getString(R.string.label_menu_item_3));
        items.add(getString(R.string.label_menu_item_4));
        items.add(getString(R.string.label_menu_item_6));
        drawerList.setAdapter(new DrawerAdapter(this, items));
        drawerList.setOnItemClickListener(new LaunchMenuClickListener(this));

        // Initialize Mixpanel
        mixpanel = MixpanelAPI.getInstance(this, ServerConfig.getApiKey());
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        mixpanel.identify(deviceId);
        mixpanel.getPeople().identify(deviceId);

        // finish() only marks the activity to finish and does not return, so the rest of onCreate
        // still runs.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
        }

        // Initial screens are only added on a fresh start; on recreation the fragment manager
        // restores the previous ones.
        if (savedInstanceState == null) {
            Boolean pageFlag = getIntent().getBooleanExtra("GALLERY", false);
            Boolean captureFlag = getIntent().getBooleanExtra("CAPTURE", false);
            // GALLERY stacks address-from, address-to, move-date and then the preview, so back
            // from the preview can reach the earlier screens.
            if (pageFlag) {
                Log.d("xxxx_page_flag", "yes");
                showAddressFromFragment(true);
                showAddressToFragment(true);
                showMoveDateFragment(true);
                PreviewFragment previewFragment = new PreviewFragment();
                String previewFragmentTag = previewFragment.getClass().getName();
                if (!getFragmentManager().popBackStackImmediate(previewFragmentTag, 0) && (getFragmentManager().findFragmentByTag(previewFragmentTag) == null)) {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // The preview is added without animations, unlike showGalleryFragment.
                    transaction.add(R.id.fragment_container, previewFragment);
                    transaction.addToBackStack(previewFragmentTag);
                    transaction.commit();
                }
            } else if (captureFlag) {
                // CAPTURE adds address-from without a back-stack entry, so it stays at the bottom
                // and back from address-to returns to it.
                showAddressFromFragment(false);
                showAddressToFragment(true);
                showMoveDateFragment(true);
                CaptureFragment captureFragment = new CaptureFragment();
                // The capture screen's picture and video views reach it through getChooserFragment.
                chooserFragment = captureFragment;
                String captureFragmentTag = captureFragment.getClass().getName();
                if (!getFragmentManager().popBackStackImmediate(captureFragmentTag, 0) && (getFragmentManager().findFragmentByTag(captureFragmentTag) == null)) {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(R.id.fragment_container, captureFragment);
                    transaction.addToBackStack(captureFragmentTag);
                    transaction.commit();
                }
            } else {
                // The splash screen is added with no back-stack entry.
                LaunchSplashFragment splashFragment = new LaunchSplashFragment();
                String splashFragmentName = splashFragment.getClass().getName();
                if (!getFragmentManager().popBackStackImmediate(splashFragmentName, 0) && (getFragmentManager().findFragmentByTag(splashFragmentName) == null)) {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(R.id.fragment_container, splashFragment);
                    transaction.commit();
                }
            }
        } else if (getFragmentManager().findFragmentById(R.id.fragment_container) instanceof CaptureFragment) {
            // A capture screen restored on recreation is this instance's chooser, before its
            // views are rebuilt.
            chooserFragment = (CaptureFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
        }
        // Registered after the initial transactions are set up; from then on every back-stack
        // change goes to onBackStackChanged.
        getFragmentManager().addOnBackStackChangedListener(this);

        /** Get relevant product specific information */
        String versionName = "";
        // An empty name and -1 are what get recorded if the package lookup fails.
        int versionCode = -1;
        PackageManager packageManager = getApplicationContext().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Register one-time super properties
        try {
            // registerSuperPropertiesOnce only sets properties that are not already registered, so
            // the first launch's values, such as a time of "9:3:7 - 0", are kept.
            JSONObject once = new JSONObject();
            once.put("Time", getTimeStamp());
            once.put("Device Id", deviceId);
            once.put("Version Name", versionName);
            once.put("Version Code", versionCode);
            mixpanel.registerSuperPropertiesOnce(once);
        } catch (JSONException e) {
            // A JSONException is turned into a RuntimeException, which ends onCreate.
            throw new RuntimeException("Could not encode hour first viewed as JSON");
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float valueW = dm.widthPixels, valueH = dm.heightPixels;
        // applyDimension with COMPLEX_UNIT_PX returns the value unchanged, so a 1080-pixel-wide
        // display gives 1080f.
        float widthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, valueW, getResources().getDisplayMetrics());
        float heightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, valueH, getResources().getDisplayMetrics());
        screenWidthPx = widthPx;
        screenHeightPx = heightPx;

        View mContainer = findViewById(R.id.fragment_container);
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{getResources().getColor(R.color.primary_grad_start),
                        getResources().getColor(R.color.primary_grad_end)});
        drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        // The radial gradient's radius is the width less 90 pixels, so 1080 gives 990.
        drawable.setGradientRadius(widthPx - 90);
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mContainer.setBackgroundDrawable(drawable);
        } else {
            mContainer.setBackground(drawable);
        }
    }

    /**
     * On destroy lifecycle
     *
     * Responsible for cleanup activities
     */
    @Override
    public void onDestroy() {
        // Sends queued Mixpanel events before the activity goes away.
        mixpanel.flush();
        // Paired with the true set in onCreate.
        NorlariaApplication.isAppInForeground = false;
        super.onDestroy();
    }

    /**
     * [ON PAUSE ACTIVITY]
     * >> Stops capture and releases the camera
     */
    @Override
    public void onPause() {
        // When the capture screen is on top, its capture is cancelled and its camera released
        // before the activity's own camera is released.
        Fragment fragmentInstance = getFragmentManager().findFragmentById(R.id.fragment_container);
        // When capture is on top, its capture is cancelled and its camera preview released
        // before the activity's own camera.
        if (fragmentInstance instanceof CaptureFragment) {
            ((CaptureFragment) fragmentInstance).cancelCapture();
            ((CaptureFragment) fragmentInstance).releaseCamera();
        }
        // Leaves camera null, so onResume starts LaunchCameraTask again.
        releaseCamera();
        // Paired with activateApp in onResume.
        com.facebook.appevents.AppEventsLogger.deactivateApp(this);
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, which has already pointed chooserFragment at a restored
        // capture screen. Each key is applied only if present, and only while capture is on top.
        if (savedInstanceState != null) {
            // Applied only when capture is the current screen and chooserFragment is set (onCreate
            // sets it to a restored capture screen), and each key is optional.
            if (getFragmentManager().findFragmentById(R.id.fragment_container) instanceof CaptureFragment) {
                if (savedInstanceState.containsKey("chooser_type")) {
                    int chooserType = savedInstanceState.getInt("chooser_type");
                    if (chooserFragment != null) {
                        chooserFragment.setChooserType(chooserType);
                    }
                }
                if (savedInstanceState.containsKey("media_path")) {
                    String media_path = savedInstanceState.getString("media_path");
                    if (chooserFragment != null) {
                        chooserFragment.setMediaPath(media_path);
                    }
                }
            }
        }
        // The super call comes after the chooser values have been applied.
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Handles all the tasks when application
     * comes to smart phone's foreground screen
     */
    @Override
    public void onResume() {
        super.onResume();
        // Paired with deactivateApp in onPause.
        com.facebook.appevents.AppEventsLogger.activateApp(getApplicationContext(), getString(R.string.facebook_app_id));
        // Cleared each time the activity returns to the foreground.
        isNavigating = false;
        // A "GALLERY" marker, compared after trimming and ignoring case, shows the preview screen
        // once; it is then cleared so later resumes skip it.
        if (AppFlags.comeFrom.trim().equalsIgnoreCase("GALLERY")) {
            showGalleryFragment();
            AppFlags.comeFrom = "";
        }
        // When no camera is held, for example after onPause released it, LaunchCameraTask opens
        // one on the shared thread pool.
        if (camera == null) {
            new LaunchCameraTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * [ON START ACTIVITY]
     * >> Connects the google api client when a network is available
     */
    @Override
    protected void onStart() {
        super.onStart();
        Boolean mIsConnected = false;
        ConnectivityManager  cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Connects only when a network is active, connected or connecting; otherwise no location
        // is fetched or stored during this start.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            mIsConnected = true;
        }
        if (mIsConnected) {
            googleApiClient.connect();
        }
    }

    /**
     * [ON STOP ACTIVITY]
     * >> Disconnects the google api client
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Disconnects only a connected client, so a start without a network needs no cleanup.
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }
}
