/*
 * Robolectric tests that drive a planned move from the move-details screen through the upload,
 * feedback, the push that follows, and fetching the quotes, all against a replacement server.
 * setUp takes the server, starts a new process and gives the device an ANDROID_ID. Most tests call
 * movePlanned first to fill the preferences and the capture store, then startMove. The helpers
 * click views and idle the main looper, read the latest dialog, and pull pushes and uploaded
 * orders back out of the server. Calls depend on order: pushFor and uploadedFields only find a
 * request after uploaded has seen its row, and deliver expects the push to come from pushFor.
 */
package com.norlaria.snapnmove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlaria.snapnmove.database.CaptureStore;
import com.norlaria.snapnmove.database.PreferenceStore;
import com.norlaria.snapnmove.database.UploadStore;
import com.norlaria.snapnmove.detail.UploadFragment;
import com.norlaria.snapnmove.services.GCMNotificationIntentService;
import com.norlaria.snapnmove.util.FileUtil;
import com.norlaria.snapnmove.util.PrefsUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.entity.mime.MultipartEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import server.ReplacementServer;

/** Jobs 11-15: move details, get quotes (upload), feedback, the push, fetching the quotes. */
@RunWith(RobolectricTestRunner.class)
public class MoveFlowTest {

    /**
     * Refetched in each setUp; the tests read its pushes, its feedback and, through reflection,
     * its stored orders.
     */
    private ReplacementServer server;
    private Context app;
    /**
     * Absolute path of each photo file written by movePlanned, three sizes per capture, so six
     * entries. One test deletes them all before uploading and then expects a push whose r is
     * false.
     */
    private final List<String> photos = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        AppRun.newProcess();
        app = RuntimeEnvironment.getApplication();
        // A device always has its ANDROID_ID (sent with the upload as "di").
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1d2c3b4e5f6071");
    }

    /** What the capture flow leaves: both addresses (no parking or stairs picks), the date, two photos. */
    private void movePlanned() throws Exception {
        new PreferenceStore(app).insertPreference("1");
        put("Moving From_address", "12 Elm St, Springfield");
        put("Moving From_apt_number", "4B");
        put("Moving From_floor_number", "2");
        put("Moving From_elevator_status", "true");
        put("Moving To_address", "34 Oak Ave, Shelbyville");
        // The destination has no apartment number, so the empty string is stored rather than
        // leaving the key unset.
        put("Moving To_apt_number", "");
        put("Moving To_floor_number", "1");
        put("Moving To_elevator_status", "false");
        // The shown date and the API date are kept apart: the upload sends date_api as md, and
        // separate tests blank each one to reach different errors.
        put("date", "06/15/2030");
        put("date_api", "06-15-2030");
        CaptureStore store = new CaptureStore(app);
        // A fixed seed makes the pixel data, and so the JPEG files, the same on every run.
        Random random = new Random(7);
        for (int n = 1; n <= 2; n++) {
            // Gives MVZ-IMG_0001_1.jpg and MVZ-IMG_0002_1.jpg.
            String name = "MVZ-IMG_000" + n + "_1.jpg";
            String[] paths = new String[3];
            String[] sizes = {"original", "medium", "small"};
            for (int s = 0; s < 3; s++) {
                Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                for (int p = 0; p < 64 * 64; p++) {
                    // p % 64 is the column and p / 64 the row, so p = 130 is (2, 2); OR-ing
                    // 0xFF000000 sets the alpha byte so every pixel is fully opaque.
                    bitmap.setPixel(p % 64, p / 64, random.nextInt() | 0xFF000000);
                }
                // paths keeps the order of sizes: 0 original, 1 medium, 2 small.
                File file = FileUtil.getPhotoFile(name, sizes[s]);
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                out.close();
                paths[s] = file.getAbsolutePath();
                photos.add(paths[s]);
            }
            // insertCapture takes original, small, then medium, which is why paths[2] comes before
            // paths[1].
            store.insertCapture("image", paths[0], paths[2], paths[1], "1", "capture", "Sofa", "false", "true");
        }
        // These counts match the two captures above; the move screen shows them as 2 pictures and
        // 0 videos.
        put("image_count", "2");
        put("video_count", "0");
    }

    private void put(String key, String value) {
        PrefsUtil.putPreference(key, value, app);
    }

    private String pref(String key) {
        return PrefsUtil.getPreference(key, app);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, so the caller can assert on its
        // result at once.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private MoveActivity startMove() throws Exception {
        // setup() takes the activity through create, start and resume; the method still waits
        // until the footer text is visible before returning it.
        final MoveActivity move = Robolectric.buildActivity(MoveActivity.class, new Intent(app, MoveActivity.class)).setup().get();
        AppRun.waitFor("the footer", () -> shown(move, R.id.footer_button_text));
        return move;
    }

    /** Taps Get quotes on the move details and starts the upload screen it asks for. */
    private static UploadActivity getQuotes(MoveActivity move) {
        click(move, R.id.btn_save_changes);
        // getNextStartedActivity removes the intent it returns, so a second call sees the next
        // start, or null.
        Intent started = shadowOf(move).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), started.getComponent().getClassName());
        // The upload screen is built from the very intent the move screen started, so any extras
        // it carried arrive too.
        return Robolectric.buildActivity(UploadActivity.class, started).setup().get();
    }

    /** Waits for the upload row and the finished screen. */
    private UploadActivity uploaded(final UploadActivity upload) throws Exception {
        // Index 1 of the last upload row holds the request id. The wait ends only once that id
        // equals the static UploadActivity.requestId of this upload.
        AppRun.waitFor("the upload row", () -> new UploadStore(app).getLastUploadStatus().get(1).equals(UploadActivity.requestId));
        AppRun.waitFor("the finished screen", () -> shown(upload, R.id.btn_help_us_improve));
        return upload;
    }

    private static String dialogTitle() {
        // Only the most recent alert dialog is read; an older dialog still open is not seen.
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    private static void dialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The footer's buttons: the primary one, then (state 3) the second. */
    private static String footer(MoveActivity move) {
        // With both buttons visible this gives, for example, "Update + View items".
        return text(move, R.id.footer_button_text) + (shown(move, R.id.footer_button_text_1) ? " + " + text(move, R.id.footer_button_text_1) : "");
    }

    /** The push the server owes for this upload request. */
    private Map<String, String> pushFor(String requestId) {
        // takePush drains the server's queue until it returns null. Pushes for other request ids
        // are thrown away, so each request's push can be taken only once.
        for (Map<String, String> push = server.takePush(); push != null; push = server.takePush()) {
            if (requestId.equals(push.get("i"))) {
                return push;
            }
        }
        throw new AssertionError("no push for " + requestId);
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> uploadedFields(String requestId) {
        // The server's private orders map is read through reflection; each order's fields map is
        // matched on its id entry.
        for (Object order : ((Map<String, Object>) ReflectionHelpers.getField(server, "orders")).values()) {
            Map<String, String> fields = ReflectionHelpers.getField(order, "fields");
            if (requestId.equals(fields.get("id"))) {
                return fields;
            }
        }
        throw new AssertionError("no order for " + requestId);
    }

    /** Hands the push to the receiver as GCM does and runs the service it starts. */
    private void deliver(Map<String, String> push) throws Exception {
        // Each push entry becomes a string extra on a GCM receive intent. setPackage keeps the
        // broadcast inside this app's receivers.
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (Map.Entry<String, String> e : push.entrySet()) {
            receive.putExtra(e.getKey(), e.getValue());
        }
        receive.setPackage(app.getPackageName());
        // The receiver runs while the main looper idles, and must start the notification intent
        // service, or the next assertion fails.
        app.sendOrderedBroadcast(receive, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent service = shadowOf((android.app.Application) app).getNextStartedService();
        assertEquals(GCMNotificationIntentService.class.getName(), service.getComponent().getClassName());
        ServiceController<GCMNotificationIntentService> run =
                Robolectric.buildService(GCMNotificationIntentService.class, service).create().startCommand(0, 1);
        // The service works on its own thread and first waits 3 x 5 s: each wait is cut short here.
        AppRun.waitFor("the service", () -> {
            // Only the thread named IntentService[GcmIntentService] has its stack read; every
            // other thread gets an empty stack, so it can never count as busy.
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                StackTraceElement[] stack = t.getName().equals("IntentService[GcmIntentService]") ? t.getStackTrace() : new StackTraceElement[0];
                // A thread whose top frame is a sleep call is interrupted, cutting that wait
                // short. The loop repeats until onHandleIntent is off the stack and an activity
                // start is pending.
                if (stack.length > 0 && stack[0].getMethodName().startsWith("sleep")) {
                    t.interrupt();
                }
                busy |= Arrays.toString(stack).contains("onHandleIntent");
            }
            return !busy && shadowOf((android.app.Application) app).peekNextStartedActivity() != null;
        });
        // The service is destroyed only after its thread has left onHandleIntent.
        run.destroy();
    }

    @Test
    public void moveDetailsShowTheMoveKeepBoxesAndCommentAndOpenTheirScreens() throws Exception {
        movePlanned();
        MoveActivity move = startMove();
        assertEquals("12 Elm St, Springfield", text(move, R.id.text_move_from));
        assertEquals("34 Oak Ave, Shelbyville", text(move, R.id.text_move_to));
        assertEquals("06/15/2030", text(move, R.id.text_date));
        assertEquals("2", text(move, R.id.txt_no_pics));
        assertEquals("0", text(move, R.id.txt_no_vid));

        // Two increments and one decrement are a net one. Each tap writes the count straight into
        // the boxes preference, and typing into the comment box writes comments the same way, with
        // no save step.
        click(move, R.id.btn_increment);
        click(move, R.id.btn_increment);
        click(move, R.id.txt_decrement);
        assertEquals("2", text(move, R.id.txt_qty));
        assertEquals("2", pref("boxes"));
        ((EditText) move.findViewById(R.id.comment_text)).setText("Piano on the second floor");
        assertEquals("Piano on the second floor", pref("comments"));

        // State 1 (nothing uploaded yet): "Get quotes" with its helper box, closed for good by its x.
        assertEquals("Get quotes", text(move, R.id.footer_button_text));
        assertTrue(shown(move, R.id.msg_wrapper));
        // The x hides the helper box and clears isShowMove in the PreferenceStore, so the box
        // stays closed on later visits too.
        click(move, R.id.btn_close);
        assertFalse(shown(move, R.id.msg_wrapper));
        assertFalse(new PreferenceStore(app).isShowMove());

        // Each row opens its own fragment, and back returns to DetailFooter. The final checks show
        // that the box count and the comment survive these trips.
        click(move, R.id.wrapper_row_from_address);
        assertEquals("AddressFromFragment", Start.current(move));
        move.onBackPressed();
        AppRun.waitFor("back to the details", () -> Start.current(move).equals("DetailFooter"));
        click(move, R.id.wrapper_row_to_address);
        assertEquals("AddressToFragment", Start.current(move));
        move.onBackPressed();
        AppRun.waitFor("back to the details", () -> Start.current(move).equals("DetailFooter"));
        click(move, R.id.wrapper_row_moving_date);
        assertEquals("MoveDateFragment", Start.current(move));
        move.onBackPressed();
        AppRun.waitFor("back to the details", () -> Start.current(move).equals("DetailFooter"));
        assertEquals("2", text(move, R.id.txt_qty));
        assertEquals("Piano on the second floor", text(move, R.id.comment_text));
    }

    @Test
    public void getQuotesChecksTheNetworkZipsAndUploadsTheMoveWithEveryField() throws Exception {
        movePlanned();
        MoveActivity move = startMove();
        click(move, R.id.btn_increment);
        ((EditText) move.findViewById(R.id.comment_text)).setText("Fragile mirror");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, Get quotes brings up the network alert. The network is restored
        // before the positive button is tapped, so the retry can go through.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        UploadActivity upload = getQuotes(move);
        assertEquals(app.getString(R.string.wng_network_alert_title), dialogTitle());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        uploaded(upload);
        // The percentage reads 100% once the upload has finished.
        assertEquals("100%", text(upload, R.id.percentage));
        Map<String, String> fields = uploadedFields(UploadActivity.requestId);
        // The elevator flags go out as numbers: "true" as fe 1 and "false" as te 0. fptd and tstb
        // are empty because movePlanned sets no parking or stairs picks.
        assertEquals("12 Elm St, Springfield", fields.get("fad"));
        assertEquals("4B", fields.get("fap"));
        assertEquals("1", fields.get("fe"));
        assertEquals("", fields.get("fptd"));
        assertEquals("", fields.get("tstb"));
        assertEquals("34 Oak Ave, Shelbyville", fields.get("tad"));
        assertEquals("0", fields.get("te"));
        assertEquals("06-15-2030", fields.get("md"));
        assertEquals("2", fields.get("bx"));
        assertEquals("Fragile mirror", fields.get("cm"));
        assertTrue(fields.get("tc").startsWith("2-" + UploadActivity.requestId + "-"));
        // r set to "true" marks a push for an upload that worked.
        assertEquals("true", pushFor(UploadActivity.requestId).get("r"));
        // Index 2 of the row stays empty until the push is delivered; the push test then expects
        // "true" there.
        assertEquals("", new UploadStore(app).getLastUploadStatus().get(2));
        // After a finished upload, home_page_back_button_index holds 4.
        assertEquals("4", pref("home_page_back_button_index"));
    }

    @Test
    public void feedbackFromTheFinishedScreenReachesTheServer() throws Exception {
        movePlanned();
        UploadActivity upload = uploaded(getQuotes(startMove()));
        click(upload, R.id.btn_help_us_improve);
        assertTrue(shown(upload, R.id.text_feedback_content));
        // Sending with no message sets an error on the content field instead of reporting success.
        click(upload, R.id.btn_send_feedback);
        assertNotNull(((EditText) upload.findViewById(R.id.text_feedback_content)).getError());
        ((EditText) upload.findViewById(R.id.text_feedback_content)).setText("Quick and easy");
        ((EditText) upload.findViewById(R.id.text_my_email_address)).setText("sam@example.com");
        ((EditText) upload.findViewById(R.id.text_my_phone_number)).setText("555-0101");
        click(upload, R.id.btn_send_feedback);
        // Kept in a local because the request id is only read by the field lookup below.
        final String id = UploadActivity.requestId;
        AppRun.waitFor("the sent toast", () -> app.getString(R.string.msg_mail_sent).equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = null;
        // The last feedback entry for this request wins; if there is none, sent stays null and the
        // next line fails the test.
        for (Map<String, String> f : server.feedback()) {
            if (id.equals(f.get("id"))) {
                sent = f;
            }
        }
        assertEquals("Quick and easy", sent.get("m"));
        assertEquals("sam@example.com", sent.get("e"));
        assertEquals("555-0101", sent.get("p"));
        assertEquals("android", sent.get("at"));
    }

    @Test
    public void pushAfterTheUploadMarksItNotifiesAndOpensTheQuotesScreen() throws Exception {
        movePlanned();
        uploaded(getQuotes(startMove()));
        String id = UploadActivity.requestId;
        // The mover list cache is seeded with "[]" so the test can see that handling the push
        // clears it.
        FileUtil.saveCache("[]", "mover_list");
        Map<String, String> push = pushFor(id);
        deliver(push);
        ArrayList<?> row = new UploadStore(app).getLastUploadStatus();
        // Delivery writes push u into index 0 of the row, "true" into index 2, and push o as the
        // last order id.
        assertEquals(push.get("u"), row.get(0));
        assertEquals("true", row.get(2));
        assertEquals(push.get("o"), new UploadStore(app).getLastOrderId());
        assertEquals("", FileUtil.readCache("mover_list"));
        // The notification posted with id 1 carries push m as its text.
        Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(push.get("m"), note.extras.getString(Notification.EXTRA_TEXT));
        Intent opened = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), opened.getComponent().getClassName());
        UploadActivity after = Robolectric.buildActivity(UploadActivity.class, opened).setup().get();
        // The activity opened by the notification shows its post-upload state, and the request id
        // is unchanged.
        AppRun.waitFor("the post-upload screen", () -> shown(after, R.id.loading_text_2));
        assertEquals(id, UploadActivity.requestId);
    }

    @Test
    public void failurePushOpensTheMoveDetailsWithItsDialogOnce() throws Exception {
        movePlanned();
        // With every photo file gone before Get quotes, the server answers with r set to "false".
        for (String photo : photos) {
            new File(photo).delete();
        }
        uploaded(getQuotes(startMove()));
        Map<String, String> push = pushFor(UploadActivity.requestId);
        assertEquals("false", push.get("r"));
        deliver(push);
        Intent opened = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(MoveActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<MoveActivity> controller = Robolectric.buildActivity(MoveActivity.class, opened).setup();
        // One dialog is shown after setup, and still only one after a pause, stop, restart and
        // resume, so coming back to the screen does not show it again.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        controller.pause().stop().restart().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void fetchQuotesAfterThePushCachesAndShowsTheMoversAndRecoversFromAFailure() throws Exception {
        movePlanned();
        uploaded(getQuotes(startMove()));
        Map<String, String> push = pushFor(UploadActivity.requestId);
        // The POST_UPLOAD extra opens the upload screen straight into fetching quotes.
        Intent postUpload = new Intent(app, UploadActivity.class).putExtra("POST_UPLOAD", true);
        final UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, postUpload).setup().get();
        // Before the push is recorded there is no order to ask for: the loader stops, the button comes back.
        click(upload, R.id.btn_save_changes);
        AppRun.waitFor("the failure", () -> text(upload, R.id.loading_text_1).equals(app.getString(R.string.er_unable_to_fetch_quotes)));
        assertTrue(shown(upload, R.id.btn_save_changes));
        assertNull(upload.findViewById(R.id.ic_spinning_loader).getAnimation());
        // The push's request id, URL and order id are recorded by hand, as delivery would do, so
        // the second tap finds an order to ask for.
        new UploadStore(app).updateUpload(push.get("i"), push.get("u"), push.get("o"));
        click(upload, R.id.btn_save_changes);
        AppRun.waitFor("the mover list", () -> Start.current(upload).equals("MoverListFragment"));
        // The mover list is written to the cache before the list fragment draws its rows.
        assertTrue(FileUtil.readCache("mover_list").contains("Swift Movers"));
        // The list loads its rows on its own task.
        AppRun.waitFor("the movers on screen", () -> AppRun.screen(upload).contains("Swift Movers"));
    }

    @Test
    public void footerStateFollowsTheLastUploadAndWhetherTheMoveChangedSince() throws Exception {
        movePlanned();
        // boxes and comments match the values passed to insertUpload below, so the move counts as
        // unchanged since that upload.
        put("boxes", "1");
        put("comments", "Piano");
        ArrayList<?> files = new CaptureStore(app).getImageAndVideoFileNames();
        UploadStore uploads = new UploadStore(app);
        // files holds the image names at index 0 and the video names at index 1, as they are
        // passed here.
        uploads.insertUpload("req-1", "ZIP_1.zip", "12 Elm St, Springfield", "34 Oak Ave, Shelbyville", (String) files.get(0),
                (String) files.get(1), "4B", "2", "1", "", "1", "0", "1", "06-15-2030", "Piano");
        // Sent, no quotes yet: Update; nothing changed, so Update only says so.
        MoveActivity move = startMove();
        assertEquals("Update", footer(move));
        // An unchanged move answers Update with the notification alert instead of starting another
        // upload.
        click(move, R.id.btn_save_changes);
        assertEquals(app.getString(R.string.wng_notification_alert_title), dialogTitle());
        // An order URL and id on the row switch the footer to View items. Changing the comment
        // afterwards adds Update beside it.
        uploads.updateUpload("req-1", "http://127.0.0.1/app/order?o=9", "9");
        assertEquals("View items", footer(startMove()));
        put("comments", "Piano and a harp");
        assertEquals("Update + View items", footer(startMove()));
    }

    @Test
    public void getQuotesNeedsTheMoveDetailsAndReportsAnUploadThatFails() throws Exception {
        movePlanned();
        // An empty shown date stops Get quotes with a toast, and no activity is started.
        put("date", "");
        MoveActivity move = startMove();
        click(move, R.id.btn_save_changes);
        assertEquals(app.getString(R.string.wng_some_of_fields_are_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(move).getNextStartedActivity());

        put("date", "06/15/2030");
        // An empty API date gets past the move screen, but the upload screen then shows the
        // missing-info dialog, whose positive button goes back to MoveActivity.
        put("date_api", "");
        UploadActivity upload = getQuotes(startMove());
        assertEquals(app.getString(R.string.wng_upload_moving_info_missing_title), dialogTitle());
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(MoveActivity.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());

        // Storage where the zip cannot be written: the upload fails and says so.
        put("date_api", "06-15-2030");
        // The zip directory is replaced by a plain file of the same name, so no zip can be written
        // there. The upload then reports a server error and leaves the row's request id empty.
        File zipDir = FileUtil.getZipFile("x").getParentFile();
        zipDir.delete();
        zipDir.createNewFile();
        final UploadActivity failed = getQuotes(startMove());
        AppRun.waitFor("the upload error", () -> text(failed, R.id.loading_text_1).equals(app.getString(R.string.er_unable_to_upload_server_error)));
        assertEquals("", new UploadStore(app).getLastUploadStatus().get(1));
    }

    @Test
    public void uploadProgressCountsTheBytesWritten() throws Exception {
        // With fileSize 1000, writing 250 bytes gives progress 250 * 100 / 1000 = 25. Only the
        // length argument counts, not the 4096-byte buffer.
        UploadFragment fragment = new UploadFragment();
        fragment.fileSize = 1000;
        // The task, entity and progress stream classes are reached through reflection. They are
        // built in a chain: fragment, then task, then entity, then a progress stream wrapping a
        // byte stream.
        Class<?> task = Class.forName("com.norlaria.snapnmove.detail.UploadTask");
        Class<?> entity = Class.forName("com.norlaria.snapnmove.detail.UploadEntity");
        Object uploadTask = ReflectionHelpers.callConstructor(task, new ClassParameter(UploadFragment.class, fragment));
        Object uploadEntity = ReflectionHelpers.callConstructor(entity, new ClassParameter(UploadFragment.class, fragment),
                new ClassParameter(MultipartEntity.class, new MultipartEntity()), new ClassParameter(task, uploadTask));
        OutputStream stream = (OutputStream) ReflectionHelpers.callConstructor(Class.forName("com.norlaria.snapnmove.detail.UploadProgressStream"),
                new ClassParameter(entity, uploadEntity), new ClassParameter(OutputStream.class, new ByteArrayOutputStream()));
        stream.write(new byte[4096], 0, 250);
        assertEquals(25L, (long) ReflectionHelpers.getField(fragment, "uploadProgress"));
    }

    @Test
    public void uploadRecordTaskFinishesAfterTheUploadScreenIsLeft() throws Exception {
        movePlanned();
        UploadActivity upload = uploaded(getQuotes(startMove()));
        // The first record sets the index to 4. The fragment is then removed, and the index is
        // reset to 1 so a second record can be seen.
        AppRun.waitFor("the first record", () -> pref("home_page_back_button_index").equals("4"));
        UploadFragment fragment = (UploadFragment) upload.getFragmentManager().findFragmentById(R.id.fragment_container);
        upload.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        put("home_page_back_button_index", "1");
        // The record task still running on its worker thread once the fragment has been detached.
        Object task = ReflectionHelpers.callConstructor(Class.forName("com.norlaria.snapnmove.detail.MarkAsUploadedTask"),
                new ClassParameter(UploadFragment.class, fragment));
        // doInBackground runs at once on the test thread for the detached fragment, and still
        // writes 4 back.
        ReflectionHelpers.callInstanceMethod(task, "doInBackground", new ClassParameter(Void[].class, new Void[0]));
        assertEquals("4", pref("home_page_back_button_index"));
    }
}
