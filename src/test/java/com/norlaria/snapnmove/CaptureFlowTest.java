/*
 * Runs the capture flow end to end under Robolectric against AppRun's replacement server. Tests
 * reach their screen through chained helpers (toDropOff, pickDay, toHome) or open the gallery
 * directly (toGallery, with onePhotoSaved for a saved photo). They click views of the fragment on
 * top through top() and poll with AppRun.waitFor until a preference, database row, file or screen
 * name changes. Four shadows fill gaps: the recorder writes a file, the camera hands over a real
 * JPEG, the geocoder returns a test's addresses, and ImageView loads file URIs. freshStatics and
 * resetStatics put static state back around each test.
 */
package com.norlaria.snapnmove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.norlaria.snapnmove.address.LaunchSplashFragment;
import com.norlaria.snapnmove.database.CaptureStore;
import com.norlaria.snapnmove.database.DatabaseHelper;
import com.norlaria.snapnmove.services.ServiceRequestClient;
import com.norlaria.snapnmove.util.AppFlags;
import com.norlaria.snapnmove.util.FileUtil;
import com.norlaria.snapnmove.util.PrefsUtil;
import com.norlaria.snapnmove.widget.FocusListenSpinner;
import com.norlaria.snapnmove.widget.MapFragment;
import com.norlaria.snapnmove.widget.timessquare.CalendarCellView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;

import server.ReplacementServer;

/** The capture flow (jobs 1-10 of jobs.md) run from LaunchActivity against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CaptureFlowTest.KnownGeocoder.class, CaptureFlowTest.JpegCamera.class, CaptureFlowTest.FileImageView.class,
        CaptureFlowTest.WritingRecorder.class})
public class CaptureFlowTest {

    /**
     * Robolectric's recorder writes nothing; this one leaves a file at the output path when stopped. As on a phone,
     * stop at once after start (no data yet) throws; start throws while startFails (the camera is busy).
     */
    @Implements(MediaRecorder.class)
    public static class WritingRecorder extends ShadowMediaRecorder {
        /**
         * Static because Robolectric, not the test, creates the shadow; the test sets it on the
         * class, and freshStatics clears it before each test.
         */
        static boolean startFails;
        /**
         * Robolectric's clock moves only when the test advances it, so a stop with no looper
         * idling since start sees the same uptime. For this reason record idles 4 s between its
         * taps.
         */
        private long startedAt;

        @Implementation
        @Override
        protected void start() {
            // Thrown before super.start, so the shadow never enters a started state.
            if (startFails) throw new RuntimeException("start failed.");
            super.start();
            startedAt = SystemClock.uptimeMillis();
        }

        @Implementation
        @Override
        protected void stop() {
            // Equal uptimes stand for a stop before any data;
            // job8_failedStartOrStopRelocksTheCamera presses back right after starting to reach
            // this throw.
            if (SystemClock.uptimeMillis() == startedAt) throw new RuntimeException("stop failed.");
            super.stop();
            try {
                // Eight bytes are enough: the tests only check that the file exists and count .mp4
                // files. An IOException becomes an AssertionError so that a catch of Exception in
                // app code cannot swallow it.
                Files.write(new File(getOutputPath()).toPath(), new byte[8]);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** setImageURI of a file as before Android 9 (Robolectric's ImageDecoder gives null for a file on SDK 35). */
    @Implements(ImageView.class)
    public static class FileImageView extends ShadowView {
        @RealObject
        ImageView real;

        @Implementation
        protected void setImageURI(Uri uri) {
            // The URI's path is read as a file path; a null URI clears the image.
            real.setImageDrawable(uri == null ? null : Drawable.createFromPath(uri.getPath()));
        }
    }

    /** Robolectric's camera hands takePicture an empty JPEG; this one hands a real 640 x 480 picture, and locks. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void lock() {
            // Sets ShadowCamera's private locked field, the one isLocked reads, so the relock
            // checks in job8 see the app's lock calls.
            ReflectionHelpers.setField(this, "locked", true);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter,
                Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The shutter callback runs first and must be non-null; the raw callback is never
            // called.
            shutter.onShutter();
            // realCamera is the Camera this shadow stands for, handed back as the picture's
            // camera.
            jpeg.onPictureTaken(jpeg(), (Camera) ReflectionHelpers.getField(this, "realCamera"));
        }
    }

    // Encodes a fresh black 640 x 480 JPEG on each call, since a new BufferedImage starts with all
    // pixels zero. It serves taken pictures, gallery picks and the copies made by onePhotoSaved.
    static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return out.toByteArray();
    }

    /** A phone with one back camera. */
    private static void cameraPresent(boolean present) {
        // Both feature flags are set, so code checking either one gets the same answer.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, present);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, present);
        // Cleared first, so cameraPresent(false) leaves no camera even after an earlier true; job6
        // switches from false to true.
        ShadowCamera.clearCameraInfo();
        if (present) {
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            ShadowCamera.addCameraInfo(0, back);
            // A high-quality profile for camera 0, so video recording can look one up.
            ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                    ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_HIGH,
                            2, 2, 2000000, 30, 640, 480, 3, 12200, 8000, 1));
        }
    }

    /** The platform geocoder: knows the addresses a test gives it (Robolectric's own keeps them per instance). */
    @Implements(Geocoder.class)
    public static class KnownGeocoder {
        /**
         * Static so every Geocoder instance the app creates returns the same list. freshStatics
         * empties it, so by default no address is found.
         */
        static List<Address> known = new ArrayList<Address>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Coordinates and maxResults are ignored; the list object itself is handed out.
            return known;
        }
    }

    /** What a new process starts with (and what the next test class finds): app statics as declared. */
    @After
    public void resetStatics() throws Exception {
        // A private static field, hence set through reflection.
        ReflectionHelpers.setStaticField(LaunchSplashFragment.class, "introShown", false);
        // Each public field of AppFlags is taken to be static and either boolean or String.
        // Booleans go back to false and all others to the empty string; a field of any other kind
        // makes set throw.
        for (Field f : AppFlags.class.getFields()) {
            f.set(null, f.getType() == boolean.class ? (Object) false : "");
        }
    }

    @Before
    public void freshStatics() throws Exception {
        // Run before each test as well as after it, so the first test of the class also starts
        // from declared values, whatever ran earlier.
        resetStatics();
        // Drops the database helper singleton, so getInstance builds one for this test's
        // application.
        AppRun.newProcess();
        // A new empty list, so addresses set with Arrays.asList in an earlier test do not carry
        // over.
        KnownGeocoder.known = new ArrayList<Address>();
        WritingRecorder.startFails = false;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A fixed device id; job1 reads it back and looks for it among the devices the server
        // registered.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    // A key never written reads as "" here, as rule_captureScreenWithoutStoredCounts and
    // job7_damagedPictureNotSavedSaysSo assert.
    private static String pref(String key) {
        return PrefsUtil.getPreference(key, app());
    }

    // Each value is read under prefix + key and returned in the order of keys, so one assertEquals
    // checks all the fields a screen saved.
    private static List<String> prefs(String prefix, String... keys) {
        List<String> values = new ArrayList<String>();
        for (String key : keys) values.add(pref(prefix + key));
        return values;
    }

    // count(*) always yields one row, so moveToFirst needs no check. job1 uses this count to show
    // that relaunches add no preference row.
    private static int preferenceRows() {
        Cursor c = DatabaseHelper.getInstance(app()).getReadableDatabase()
                .rawQuery("select count(*) from " + DatabaseHelper.getPreferenceTableName(), null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** The device is at the Ferry Building; the platform geocoder knows it as two address lines. */
    private static void deviceAtFerryBuilding(boolean geocoderKnowsIt) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.7955);
        here.setLongitude(-122.3937);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Without the geocoder, the known list stays empty from freshStatics, so the address has
        // to come from the server's web API (job2_withoutGeocoderTheWebApiGivesTheAddress).
        if (geocoderKnowsIt) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "1 Ferry Building");
            address.setAddressLine(1, "San Francisco, CA 94111");
            // job2 expects these two lines stored joined by a comma with no space after it.
            KnownGeocoder.known = Arrays.asList(address);
        }
    }

    /** The view with this id in the fragment on top (screens below keep views with the same ids). */
    private static <T extends View> T top(Activity activity, int id) {
        // A fragment with a view must sit in fragment_container, or this throws a
        // NullPointerException. An id that is not found gives null, which the waitFor checks use
        // to tell whether a panel is open. The cast to T is unchecked, so a wrong type fails where
        // the caller uses the result.
        @SuppressWarnings("unchecked")
        T v = (T) activity.getFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(id);
        return v;
    }

    private static GoogleMap map(final Activity activity, final int container) throws Exception {
        // The map arrives after its fragment, so both the fragment and getMap are polled before
        // the map is returned.
        AppRun.waitFor("the map", () -> activity.getFragmentManager().findFragmentById(container) != null
                && ((MapFragment) activity.getFragmentManager().findFragmentById(container)).getMap() != null);
        return ((MapFragment) activity.getFragmentManager().findFragmentById(container)).getMap();
    }

    /** Taps the map's my-location button, which the map's view shows where the code turned it on. */
    private static void tapMyLocation(Activity activity, int container) {
        // The first child of the map fragment's view is taken as the my-location button; isShown
        // fails the test where the code did not turn it on.
        View button = ((ViewGroup) activity.getFragmentManager().findFragmentById(container).getView()).getChildAt(0);
        assertTrue(button.isShown());
        button.performClick();
    }

    private static void waitForScreen(final Activity activity, final String name) throws Exception {
        AppRun.waitFor(name, () -> Start.current(activity).equals(name));
    }

    /** Types into the address box and picks the first suggestion from its drop-down. */
    private static void typeAndPick(final Activity activity, String text) throws Exception {
        // setText starts the box's filtering. The first wait is for the adapter to fill and the
        // second for the popup; the first row is then clicked with its own id, as a tap would.
        // mPopup is AutoCompleteTextView's private ListPopupWindow, reached by reflection for its
        // list.
        final AutoCompleteTextView box = top(activity, R.id.search_box);
        box.requestFocus();
        box.setText(text);
        AppRun.waitFor("suggestions", () -> box.getAdapter().getCount() > 0);
        box.showDropDown();
        AppRun.waitFor("the drop-down", () -> box.isPopupShowing());
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(box, "mPopup")).getListView();
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
    }

    @Test
    public void job1_startIntroCatalogueRegistrationCountsAndReturningUser() throws Exception {
        // The server is started before the launch, so the app's settings already point at it.
        ReplacementServer server = AppRun.server();
        Activity first = Start.launch();
        assertEquals("AddressFromFragment", Start.current(first));
        // The catalogue lands in the file cache under search_item_list, and its JSON carries an
        // items key.
        AppRun.waitFor("the catalogue cache", () -> FileUtil.readCache("search_item_list").contains("\"items\""));
        final String did = Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Registration counts as done once the server holds a device with this id whose rid equals
        // the registration_id preference.
        AppRun.waitFor("the registration", () -> {
            for (Map<String, String> d : server.devices()) {
                if (did.equals(d.get("did")) && d.get("rid").equals(pref("registration_id"))) return true;
            }
            return false;
        });
        AppRun.waitFor("the counts", () -> pref("image_count").equals("0") && pref("video_count").equals("0"));
        // The first launch leaves exactly one row in the preference table.
        assertEquals(1, preferenceRows());

        // A second launch without a back-button index finishes the intro again, with no new row.
        AppRun.newProcess();
        Activity second = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitForScreen(second, "AddressFromFragment");
        assertEquals(1, preferenceRows());

        // With the index set to "1", the next launch goes straight on: the activity finishes and
        // MoveActivity is the next activity started.
        PrefsUtil.putPreference("home_page_back_button_index", "1", app());
        AppRun.newProcess();
        final Activity third = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AppRun.waitFor("MoveActivity", () -> third.isFinishing());
        assertEquals(MoveActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, preferenceRows());
    }

    @Test
    public void job2_lastLocationGeocodedWithAllLines() throws Exception {
        deviceAtFerryBuilding(true);
        Start.launch();
        AppRun.waitFor("the current address", () -> !pref("CURRENT_ADDRESS").isEmpty());
        // The geocoder's lines are joined by a comma, and the coordinates are stored as the
        // doubles' text.
        assertEquals("1 Ferry Building,San Francisco, CA 94111", pref("CURRENT_ADDRESS"));
        assertEquals("37.7955", pref("CURRENT_LAT"));
        assertEquals("-122.3937", pref("CURRENT_LON"));
    }

    @Test
    public void job2_withoutGeocoderTheWebApiGivesTheAddress() throws Exception {
        deviceAtFerryBuilding(false);
        Start.launch();
        AppRun.waitFor("the current address", () -> !pref("CURRENT_ADDRESS").isEmpty());
        // The web API gives one formatted line ending in ", USA", unlike the joined geocoder
        // lines; the latitude still comes from the device.
        assertEquals("1 Ferry Building, San Francisco, CA 94111, USA", pref("CURRENT_ADDRESS"));
        assertEquals("37.7955", pref("CURRENT_LAT"));
    }

    @Test
    public void job3_pickUpAddressSaved() throws Exception {
        deviceAtFerryBuilding(true);
        final Activity activity = Start.launch();
        final AutoCompleteTextView box = top(activity, R.id.search_box);
        // The map is fetched early so the marker check below can read its markers list.
        GoogleMap map = map(activity, R.id.map_container);
        // No saved pick-up yet: the map's my-location fills the box with where the device is.
        AppRun.waitFor("my location in the box", () -> box.getText().toString().equals("1 Ferry Building,San Francisco, CA 94111"));
        // Erasing empties the box; the my-location tap must then fill it again with the geocoded
        // address.
        top(activity, R.id.auto_complete_erase).performClick();
        assertEquals("", box.getText().toString());
        tapMyLocation(activity, R.id.map_container);
        assertEquals("1 Ferry Building,San Francisco, CA 94111", box.getText().toString());

        typeAndPick(activity, "lake mer");
        assertEquals("Lake Merritt, 568 Bellevue Ave, Oakland, CA 94610, USA", box.getText().toString());
        // The marker's title is the place name alone, without the rest of the address.
        AppRun.waitFor("the marker", () -> map.markers.size() == 1 && "Lake Merritt".equals(map.markers.get(0).title));
        ((EditText) top(activity, R.id.text_apt_no)).setText("12B");
        ((EditText) top(activity, R.id.text_floor_no)).setText("3");
        // The test expects this click on option_dis_assembly to store elevator_status as true.
        top(activity, R.id.option_dis_assembly).performClick();
        ((FocusListenSpinner) top(activity, R.id.parking_to_door)).setSelection(2);
        top(activity, R.id.btn_save_changes).performClick();
        waitForScreen(activity, "AddressToFragment");

        // Keys are checked in this order; stairs_to_building was never touched, so it reads as "".
        assertEquals(Arrays.asList("Lake Merritt, 568 Bellevue Ave, Oakland, CA 94610, USA", "37.8044", "-122.259", "12B", "3",
                "true", "false", "2", app().getResources().getStringArray(R.array.parking_to_door)[2], ""),
                prefs("Moving From_", "address", "lat", "lon", "apt_number", "floor_number", "elevator_status",
                        "parking_for_truck_status", "parking_to_door_index", "parking_to_door", "stairs_to_building"));
    }

    /** Launches, types a pick-up address and goes on to the drop-off screen. */
    private static Activity toDropOff() throws Exception {
        Activity activity = Start.launch();
        ((AutoCompleteTextView) top(activity, R.id.search_box)).setText("Ferry Building");
        top(activity, R.id.btn_save_changes).performClick();
        waitForScreen(activity, "AddressToFragment");
        return activity;
    }

    @Test
    public void job4_dropOffAddressIsItsOwn() throws Exception {
        deviceAtFerryBuilding(true);
        final Activity activity = toDropOff();
        final AutoCompleteTextView box = top(activity, R.id.search_box);
        // The drop-off screen has its own map container, map_container_to.
        GoogleMap map = map(activity, R.id.map_container_to);
        tapMyLocation(activity, R.id.map_container_to);
        assertEquals("1 Ferry Building,San Francisco, CA 94111", box.getText().toString());

        typeAndPick(activity, "berkeley");
        AppRun.waitFor("the marker", () -> map.markers.size() == 1 && "Berkeley Marina".equals(map.markers.get(0).title));
        ((EditText) top(activity, R.id.text_apt_no)).setText("7");
        top(activity, R.id.option_parking_for_truck).performClick();
        ((FocusListenSpinner) top(activity, R.id.stairs_to_building)).setSelection(1);
        top(activity, R.id.btn_save_changes).performClick();
        waitForScreen(activity, "MoveDateFragment");

        // Saved under the "Moving To_" prefix; stairs_to_building_index 1 comes from
        // setSelection(1).
        assertEquals(Arrays.asList("Berkeley Marina, 201 University Ave, Berkeley, CA 94710, USA", "37.8651", "7", "true", "1"),
                prefs("Moving To_", "address", "lat", "apt_number", "parking_for_truck_status", "stairs_to_building_index"));
        // The drop-off screen leaves the pick-up saved by toDropOff untouched.
        assertEquals("Ferry Building", pref("Moving From_address"));
    }

    /** Goes on from the drop-off screen to the date, picks the day in 3 days and waits for home. */
    private static Calendar pickDay(Activity activity) throws Exception {
        top(activity, R.id.btn_save_changes).performClick();
        waitForScreen(activity, "MoveDateFragment");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        // Only the day-of-month label is matched, and cell skips disabled days, so the first
        // enabled match is the right day. On the 30th of a 31-day month, today + 3 is the 2nd of
        // the next month. This month's 2nd is before today and disabled, so next month's 2nd is
        // clicked.
        cell(activity.getWindow().getDecorView(), Integer.toString(day.get(Calendar.DAY_OF_MONTH))).performClick();
        waitForScreen(activity, "HomeFragment");
        return day;
    }

    @Test
    public void job5_dayStoredInBothForms() throws Exception {
        Calendar day = pickDay(toDropOff());
        // date is stored as MM/dd/yyyy and date_api as MM-dd-yyyy; both expected values are
        // formatted here in the US locale.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(day.getTime()), pref("date"));
        assertEquals(new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(day.getTime()), pref("date_api"));
    }

    /** The first enabled day cell with this label on or after today (the calendar starts today). */
    private static CalendarCellView cell(View view, String label) {
        // The search goes depth-first, parents before children, in child order. It returns null
        // when no enabled cell has the label, which makes pickDay's click throw.
        if (view instanceof CalendarCellView && view.isEnabled() && ((CalendarCellView) view).getText().toString().equals(label)) {
            return (CalendarCellView) view;
        }
        // The instanceof in the loop test stops plain views before any cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CalendarCellView found = cell(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    private static Activity toHome() throws Exception {
        // Runs the full path through pick-up, drop-off and date; the activity ends on
        // HomeFragment.
        Activity activity = toDropOff();
        pickDay(activity);
        return activity;
    }

    /** The EXIF Make JSON of a picture: the values under these keys. */
    private static List<String> make(String path, String... keys) throws Exception {
        // The picture's Make tag holds a JSON object. getString throws when a key is missing, and
        // values come back in key order.
        JSONObject make = new JSONObject(new ExifInterface(path).getAttribute(ExifInterface.TAG_MAKE));
        List<String> values = new ArrayList<String>();
        for (String key : keys) values.add(make.getString(key));
        return values;
    }

    @Test
    public void job6_homeOpensCaptureOrWarns() throws Exception {
        // With no camera feature and no camera info, the photo button only shows the warning
        // toast.
        cameraPresent(false);
        final Activity activity = toHome();
        top(activity, R.id.take_photo).performClick();
        assertEquals(app().getString(R.string.warning_no_camera), ShadowToast.getTextOfLatestToast());
        // The camera is added after home is shown, and the video button then opens the capture
        // screen.
        cameraPresent(true);
        top(activity, R.id.take_video).performClick();
        waitForScreen(activity, "CaptureFragment");
        // The screen's text doubles as the failure message, so a failed check shows what was on
        // screen.
        assertTrue(AppRun.screen(activity), AppRun.screen(activity).contains(app().getString(R.string.rec_message_for_user)));
    }

    @Test
    public void job7_photoTakenOrPickedApprovedAndSaved() throws Exception {
        cameraPresent(true);
        final Activity activity = toHome();
        // The catalogue cache is waited for before anything is typed into the approval's search
        // box.
        AppRun.waitFor("the catalogue cache", () -> FileUtil.readCache("search_item_list").contains("\"items\""));
        top(activity, R.id.take_photo).performClick();
        waitForScreen(activity, "CaptureFragment");
        // The capture button is clicked only once the activity holds an open camera.
        AppRun.waitFor("the camera", () -> ((LaunchActivity) activity).getCamera() != null);
        // JpegCamera.takePicture hands the JPEG over at once; the approval panel is ready when
        // btn_save exists.
        top(activity, R.id.btn_capture_photo).performClick();
        AppRun.waitFor("the approval", () -> top(activity, R.id.btn_save) != null);
        // The quantity starts at 1: two increments give 3 and one decrement gives 2, the value
        // then stored and written to the EXIF as qty.
        top(activity, R.id.btn_increment).performClick();
        top(activity, R.id.btn_increment).performClick();
        top(activity, R.id.txt_decrement).performClick();
        // "sof" is picked as Sofa, whose catalogue id the EXIF shows as 20.
        typeAndPick(activity, "sof");
        // The service options must be shown before option_dis_assembly can be clicked.
        top(activity, R.id.btn_show_service_options).performClick();
        top(activity, R.id.option_dis_assembly).performClick();
        top(activity, R.id.btn_save).performClick();

        AppRun.waitFor("the image count", () -> pref("image_count").equals("1"));
        // Columns by index: 0 type, 1 original, 2 medium, 3 thumb, 4 quantity, 5 caption, 6
        // disassembly, 7 fits elevators.
        Cursor c = DatabaseHelper.getInstance(app()).getReadableDatabase().rawQuery("select capture_type, capture_file_name,"
                + " capture_file_medium_name, capture_file_thumb_name, capture_qty, capture_caption, capture_dis_assembly,"
                + " capture_fits_elevators from tbl_norlaria_capture", null);
        assertTrue(c.moveToFirst());
        assertEquals(Arrays.asList("image", "2", "Sofa", "true", "false"),
                Arrays.asList(c.getString(0), c.getString(4), c.getString(5), c.getString(6), c.getString(7)));
        // Each of the three copies must be a file on disk; the path is the message when one is
        // missing.
        for (int i = 1; i <= 3; i++) assertTrue(c.getString(i), new File(c.getString(i)).exists());
        assertTrue(c.getString(1).endsWith("/original/" + new File(c.getString(1)).getName()));
        // The medium copy's EXIF keeps the flags as 1 and 0, where the table keeps true and false.
        assertEquals(Arrays.asList("20", "Sofa", "2", "1", "0"), make(c.getString(2), "cid", "cn", "qty", "da", "fe"));
        c.close();

        // A picture picked from the gallery (291) goes through the same approval.
        AppRun.waitFor("the viewfinder", () -> top(activity, R.id.btn_save) == null);
        top(activity, R.id.btn_browse_photo).performClick();
        // The browse button must start an ACTION_GET_CONTENT request for a result. The result is
        // then handed back with a file URI of a real JPEG in the cache directory.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(app().getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), jpeg());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        AppRun.waitFor("the approval", () -> top(activity, R.id.btn_save) != null);
        top(activity, R.id.btn_save).performClick();
        AppRun.waitFor("the image count", () -> pref("image_count").equals("2"));
        // Saved with no suggestion picked: no catalogue item, not the first photo's.
        c = DatabaseHelper.getInstance(app()).getReadableDatabase()
                .rawQuery("select capture_file_medium_name from tbl_norlaria_capture", null);
        // The last row is taken to be the picked picture's.
        assertTrue(c.moveToLast());
        assertEquals(Arrays.asList("0"), make(c.getString(0), "cid"));
        c.close();
    }

    /** A damaged picture from the gallery (one the phone cannot decode) is not saved, and the approval says so. */
    @Test
    public void job7_damagedPictureNotSavedSaysSo() throws Exception {
        cameraPresent(true);
        // With invalid data disallowed, Robolectric's BitmapFactory fails on bytes it cannot
        // decode instead of making up a bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        final Activity activity = toGallery();
        // With no photo saved, the new-capture tile is first. The looper runs 1.1 s of posted and
        // delayed work before its button, whose id 1 is set at runtime, is clicked.
        View newCapture = tile(activity, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        newCapture.findViewById(1).performClick();
        waitForScreen(activity, "CaptureFragment");
        top(activity, R.id.btn_browse_photo).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File picked = new File(app().getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), new byte[] {1, 2, 3});
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        AppRun.waitFor("the approval", () -> top(activity, R.id.btn_save) != null);
        top(activity, R.id.btn_save).performClick();
        // The save is refused with a toast, and image_count is never written, so it still reads
        // "".
        assertEquals("Sorry, Unable to save this picture.", ShadowToast.getTextOfLatestToast());
        assertEquals("", pref("image_count"));
    }

    @Test
    public void job7_captureScreenOpenedByItsFlagLetsGoOfItsPreviewOnPause() throws Exception {
        cameraPresent(true);
        AppRun.server();
        // The server is started first so the activity built here already points at it.
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(app(), LaunchActivity.class).putExtra("CAPTURE", true)).setup();
        AppRun.waitFor("the preview", () -> controller.get().getCameraPreview() != null);
        final View preview = controller.get().getCameraPreview();
        controller.pause();
        // On pause, the preview is taken off its parent.
        assertNull(preview.getParent());
        final LaunchActivity activity = controller.resume().get();
        // Resuming the same activity must build a different preview object, and a photo can still
        // be taken.
        AppRun.waitFor("a new preview", () -> activity.getCameraPreview() != preview);
        top(activity, R.id.btn_capture_photo).performClick();
        AppRun.waitFor("the approval", () -> top(activity, R.id.btn_save) != null);
    }

    @Test
    public void job7_captureScreenRotatedStillTakesAPhoto() throws Exception {
        cameraPresent(true);
        AppRun.server();
        // The GALLERY flag opens the gallery first, and capture is reached through the new-capture
        // tile.
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(app(), LaunchActivity.class).putExtra("GALLERY", true)).setup();
        waitForScreen(controller.get(), "PreviewFragment");
        View newCapture = tile(controller.get(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        newCapture.findViewById(1).performClick();
        waitForScreen(controller.get(), "CaptureFragment");
        // recreate destroys the activity and builds a new one, as a rotation does; the camera and
        // capture button are then taken from the new instance.
        final LaunchActivity activity = controller.recreate().get();
        AppRun.waitFor("the camera", () -> activity.getCamera() != null);
        top(activity, R.id.btn_capture_photo).performClick();
        AppRun.waitFor("the approval", () -> top(activity, R.id.btn_save) != null);
    }

    /** What job 7 leaves: one saved photo (original, medium and small copies, a capture row, the count), "Box" (cid 12). */
    private static void onePhotoSaved() throws Exception {
        // paths starts as the three folder names, and each entry is replaced in place by the
        // absolute path of the copy written there.
        String[] paths = {"original", "small", "medium"};
        for (int i = 0; i < 3; i++) {
            File f = FileUtil.getPhotoFile("MVZ-IMG_1_1.jpg", paths[i]);
            Files.write(f.toPath(), jpeg());
            paths[i] = f.getAbsolutePath();
        }
        // Only the medium copy (index 2) gets the EXIF Make JSON, and that is the copy make()
        // reads.
        ExifInterface exif = new ExifInterface(paths[2]);
        exif.setAttribute(ExifInterface.TAG_MAKE, "{\"cid\":\"12\",\"cn\":\"Box\"}");
        exif.saveAttributes();
        new CaptureStore(app()).insertCapture("image", paths[0], paths[1], paths[2], "1", "capture", "Box", "false", "false");
        // The counts match the one saved photo and no videos.
        PrefsUtil.putPreference("image_count", "1", app());
        PrefsUtil.putPreference("video_count", "0", app());
    }

    /** Opens the gallery as MoveActivity does (the catalogue cached at the start). */
    private static Activity toGallery() throws Exception {
        AppRun.server();
        AppRun.newProcess();
        // The catalogue is fetched before the activity starts.
        ServiceRequestClient.fetchSearchItems();
        Activity activity = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(app(), LaunchActivity.class).putExtra("GALLERY", true)).setup().get();
        waitForScreen(activity, "PreviewFragment");
        return activity;
    }

    private static View tile(final Activity activity, final int index) throws Exception {
        final ViewGroup grid = top(activity, R.id.image_list);
        // Waits until the grid has more than index children; index counts attached tile views.
        AppRun.waitFor("the tiles", () -> grid.getChildCount() > index);
        return grid.getChildAt(index);
    }

    @Test
    public void job9_galleryEditDeleteDone() throws Exception {
        onePhotoSaved();
        final Activity activity = toGallery();
        // The saved photo is tile 0, and the shown count reads 1.
        tile(activity, 0).performClick();
        AppRun.waitFor("the approval panel", () -> top(activity, R.id.btn_save) != null);
        assertEquals("1", ((TextView) top(activity, R.id.txt_no_pics)).getText().toString());
        // The new-capture tile bound again, as the grid does when it recycles it, keeps one button strip.
        View again = ((GridView) top(activity, R.id.image_list)).getAdapter().getView(1, tile(activity, 1), null);
        assertEquals(1, ((ViewGroup) again.findViewById(R.id.include_buttons_layout)).getChildCount());
        // The quantity alone changed: the capture keeps its own catalogue id.
        top(activity, R.id.btn_increment).performClick();
        top(activity, R.id.btn_save).performClick();
        // After the quantity goes from 1 to 2, the copies are expected under the name
        // MVZ-IMG_0001_2.jpg, and the test waits for the medium one.
        File medium = FileUtil.getPhotoFile("MVZ-IMG_0001_2.jpg", "medium");
        AppRun.waitFor("the renamed copies", () -> medium.exists());
        assertEquals(Arrays.asList("12", "Box"), make(medium.getAbsolutePath(), "cid", "cn"));
        tile(activity, 0).performClick();
        AppRun.waitFor("the approval panel", () -> top(activity, R.id.btn_save) != null);
        // Picking "tv" sets catalogue id 60 and caption TV; with fits_elevators on, fe becomes 1.
        typeAndPick(activity, "tv");
        top(activity, R.id.btn_show_service_options).performClick();
        top(activity, R.id.option_fits_elevators).performClick();
        top(activity, R.id.btn_save).performClick();
        AppRun.waitFor("the new caption", () -> make(medium.getAbsolutePath(), "cn").equals(Arrays.asList("TV")));
        assertEquals(Arrays.asList("60", "TV", "1"), make(medium.getAbsolutePath(), "cid", "cn", "fe"));
        // The row is found by the small copy's path; items 3 to 6 are quantity, caption,
        // disassembly and fits elevators.
        List<?> row = new CaptureStore(app())
                .getCaptureByThumbName(FileUtil.getPhotoFile("MVZ-IMG_0001_2.jpg", "small").getAbsolutePath());
        assertEquals(Arrays.asList("2", "TV", "false", "true"), row.subList(3, 7));

        // With a photo saved, the done button starts MoveActivity.
        top(activity, R.id.done_buttons_wrapper).performClick();
        assertEquals(MoveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        tile(activity, 0).performClick();
        AppRun.waitFor("the approval panel", () -> top(activity, R.id.btn_close) != null);
        // Close asks for confirmation; the positive button deletes the capture, its row and its
        // count.
        top(activity, R.id.btn_close).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor("the count after the delete", () -> pref("image_count").equals("0"));
        assertEquals(0, new CaptureStore(app()).getCaptureList().size());
        AppRun.waitFor("the shown count", () -> ((TextView) top(activity, R.id.txt_no_pics)).getText().toString().equals("0"));
        top(activity, R.id.done_buttons_wrapper).performClick();
        assertEquals(app().getString(R.string.msg_nothing_to_move), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity removes what it returns, so the MoveActivity intent read earlier
        // is gone. Null here means done started nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void job10_drawerPages() throws Exception {
        onePhotoSaved();
        Activity activity = toGallery();
        ListView menu = activity.findViewById(R.id.left_drawer);
        // A drag from the right edge opens the menu, the side MoveActivity's menu button opens.
        View drawer = activity.findViewById(R.id.drawer_layout);
        // A touch down 2 px inside the right edge, then a move to 100 px from it at the same
        // height, makes the drag.
        ItemFlowTest.touch(drawer, MotionEvent.ACTION_DOWN, drawer.getWidth() - 2, 300);
        ItemFlowTest.touch(drawer, MotionEvent.ACTION_MOVE, drawer.getWidth() - 100, 300);
        assertEquals(View.VISIBLE, menu.getVisibility());
        String[] titles = {app().getString(R.string.label_menu_item_1), app().getString(R.string.label_menu_item_2),
                app().getString(R.string.label_menu_item_3), null, app().getString(R.string.label_menu_item_6)};
        // Items 0 to 4 in order. Item 3 opens IntroActivity without a title extra, so its expected
        // title is null; the others open WebActivity titled from the menu strings.
        for (int i = 0; i < 5; i++) {
            // Clicked with no view; position and id are both i.
            menu.performItemClick(null, i, i);
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(i == 3 ? IntroActivity.class.getName() : WebActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(titles[i], page.getStringExtra("title"));
            if (i == 1) {
                // Only the second page is built, to check that its screen shows the title.
                Activity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
                assertTrue(AppRun.screen(web), AppRun.screen(web).contains(titles[1]));
            }
        }
    }

    /** Records for 4 s and stops: the review shows. */
    private static void record(final Activity activity) throws Exception {
        top(activity, R.id.btn_capture_photo).performClick();
        // Idling 4 s moves the clock, so stop sees an uptime later than start and does not throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        top(activity, R.id.btn_capture_photo).performClick();
        // The replay panel is ready once btn_replay exists.
        AppRun.waitFor("the review", () -> top(activity, R.id.btn_replay) != null);
    }

    @Test
    public void job8_videoSavedOrDiscarded() throws Exception {
        cameraPresent(true);
        final Activity activity = toHome();
        top(activity, R.id.take_video).performClick();
        waitForScreen(activity, "CaptureFragment");
        AppRun.waitFor("the camera", () -> ((LaunchActivity) activity).getCamera() != null);
        record(activity);
        top(activity, R.id.btn_save).performClick();
        // The saved file is the one WritingRecorder.stop wrote at the recorder's output path.
        AppRun.waitFor("the video count", () -> pref("video_count").equals("1"));
        Cursor c = DatabaseHelper.getInstance(app()).getReadableDatabase().rawQuery(
                "select capture_file_name from tbl_norlaria_capture where capture_type = 'video'", null);
        assertTrue(c.moveToFirst());
        assertTrue(c.getString(0), new File(c.getString(0)).exists());
        c.close();

        AppRun.waitFor("the viewfinder", () -> top(activity, R.id.btn_replay) == null);
        record(activity);
        // getVideoFile("x") is used only for its folder.
        File videos = FileUtil.getVideoFile("x").getParentFile();
        assertEquals(2, videos.listFiles((d, n) -> n.endsWith(".mp4")).length);
        top(activity, R.id.btn_close).performClick();
        // Closing the replay panel of an unsaved recording deletes its file and leaves the count
        // at 1.
        assertEquals(1, videos.listFiles((d, n) -> n.endsWith(".mp4")).length);
        assertEquals("1", pref("video_count"));
    }

    /** A recorder that fails to start, or to stop as the user backs out at once, still hands the camera back. */
    @Test
    public void job8_failedStartOrStopRelocksTheCamera() throws Exception {
        cameraPresent(true);
        final Activity activity = toHome();
        top(activity, R.id.take_video).performClick();
        waitForScreen(activity, "CaptureFragment");
        AppRun.waitFor("the camera", () -> ((LaunchActivity) activity).getCamera() != null);
        Camera camera = ((LaunchActivity) activity).getCamera();
        WritingRecorder.startFails = true;
        // start throws here, and the camera must be locked again after the failed start.
        top(activity, R.id.btn_capture_photo).performClick();
        // isLocked reads the field that JpegCamera.lock sets.
        assertTrue(shadowOf(camera).isLocked());
        WritingRecorder.startFails = false;
        top(activity, R.id.btn_capture_photo).performClick();
        // This time start works, and back is pressed with no idling, so stop sees the same uptime
        // and throws.
        activity.onBackPressed();
        assertTrue(shadowOf(camera).isLocked());
    }

    @Test
    public void rule_captureScreenWithoutStoredCounts() throws Exception {
        cameraPresent(true);
        final Activity activity = toGallery();
        assertEquals("", pref("image_count"));
        View newCapture = tile(activity, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        newCapture.findViewById(1).performClick();
        waitForScreen(activity, "CaptureFragment");
        // A gallery opened with no counts stored still gives a capture screen whose cancel button
        // shows the lab_cancel text.
        assertEquals(app().getString(R.string.lab_cancel), ((TextView) top(activity, R.id.btn_cancel)).getText().toString());
    }
}
