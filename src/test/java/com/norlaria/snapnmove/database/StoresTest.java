/*
 * Exercises CaptureStore, UploadStore and PreferenceStore against the app's SQLite database under
 * a plain Application. setUp clears DatabaseHelper's static instance so each test opens a helper
 * for its own context. capture creates the shared CaptureStore on first use, so tests may call it
 * first. upload inserts one upload, r1, with fixed fields that the matching tests vary one at a
 * time. The last test builds a version 5 database by hand before opening a store, so opening it
 * upgrades the old schema.
 */
package com.norlaria.snapnmove.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StoresTest {

    private Context context;
    private CaptureStore captures;

    @Before
    public void setUp() {
        // Without this reset, the helper left by a previous test would keep pointing at that
        // test's context.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        context = RuntimeEnvironment.getApplication();
    }

    private void capture(String type, String name) {
        if (captures == null) captures = new CaptureStore(context);
        // Each capture gets name.jpg as its file, name_s.jpg as its thumbnail and name_m.jpg as
        // its medium; the other fields are fixed.
        captures.insertCapture(type, name + ".jpg", name + "_s.jpg", name + "_m.jpg", "1", "capture", "", "false", "true");
    }

    private UploadStore upload() {
        UploadStore store = new UploadStore(context);
        store.insertUpload("r1", "ZIP_1.zip", "From St", "To St", "1", "4", "2", "3", "Yes", "", "1", "No",
                "5", "2024-05-01", "fragile");
        return store;
    }

    @Test
    public void capturesAreCountedByType() {
        captures = new CaptureStore(context);
        assertFalse(captures.hasPendingCaptures());
        capture("image", "a");
        capture("image", "b");
        capture("video", "c");
        assertTrue(captures.hasPendingCaptures());
        // Two images and one video give 2 and 1 in the first two places; the last two places stay
        // 0.
        assertEquals(Arrays.asList(2, 1, 0, 0), captures.countCapturesByType("both"));
        assertEquals(1, captures.countCapturesByType("video").get(0));
        // After three rows the next index is "0004", padded to four digits.
        assertEquals("0004", captures.nextFileIndex());
        // Ids follow insert order, so b, the second capture, has id "2".
        assertEquals("2", captures.getCaptureIdByFileName("b.jpg"));
    }

    @Test
    public void captureUpdateFindsTheRowByThumbName() {
        capture("image", "a");
        // The arguments come in a different order from the list returned below: old thumbnail,
        // then new thumbnail, medium, file.
        captures.updateCapture("a_s.jpg", "n_s.jpg", "n_m.jpg", "n.jpg", "3", "Sofa", "true", "false");
        assertTrue(captures.getCaptureByThumbName("a_s.jpg").isEmpty());
        // The stored order is file, thumbnail, medium, then the other fields, and the type
        // "capture" is kept.
        assertEquals(Arrays.asList("n.jpg", "n_s.jpg", "n_m.jpg", "3", "Sofa", "true", "false", "capture"),
                captures.getCaptureByThumbName("n_s.jpg"));
    }

    @Test
    public void uploadListHasImageMediumsThenVideoFiles() {
        capture("video", "v");
        capture("image", "i");
        // Images give their medium file and videos their main file, with images first even though
        // the video was inserted first.
        assertEquals(Arrays.asList("i_m.jpg", "v.jpg"), captures.getImageAndVideoFileNames());
    }

    @Test
    public void deleteRemovesTheCapture() {
        capture("image", "a");
        capture("image", "b");
        captures.deleteCaptureByThumbName("a_s.jpg");
        assertEquals(1, captures.getCaptureList().size());
        // A deleted file name gives "0" rather than an empty result.
        assertEquals("0", captures.getCaptureIdByFileName("a.jpg"));
    }

    @Test
    public void uploadMatchesOnEveryField() {
        UploadStore store = upload();
        // The last argument is the random id: null ignores it, "r1" matches, and "r2" fails even
        // with every other field equal. Changing one field (5 to 6) also fails.
        assertTrue(store.isAlreadyUploaded("From St", "To St", "1", "4", "2", "3", "Yes", "", "1", "No", "5", "2024-05-01", "fragile", null));
        assertTrue(store.isAlreadyUploaded("From St", "To St", "1", "4", "2", "3", "Yes", "", "1", "No", "5", "2024-05-01", "fragile", "r1"));
        assertFalse(store.isAlreadyUploaded("From St", "To St", "1", "4", "2", "3", "Yes", "", "1", "No", "6", "2024-05-01", "fragile", null));
        assertFalse(store.isAlreadyUploaded("From St", "To St", "1", "4", "2", "3", "Yes", "", "1", "No", "5", "2024-05-01", "fragile", "r2"));
    }

    @Test
    public void uploadUpdateMarksItDone() {
        UploadStore store = upload();
        assertTrue(store.hasUploads());
        // Before any update, the status list is an empty URL, the random id and an empty done
        // flag, and the order id reads "0".
        assertEquals(Arrays.asList("", "r1", ""), store.getLastUploadStatus());
        assertEquals("0", store.getLastOrderId());
        store.updateUpload("r1", "http://127.0.0.1/continue", "77");
        assertEquals(Arrays.asList("http://127.0.0.1/continue", "r1", "true"), store.getLastUploadStatus());
        assertEquals("77", store.getLastOrderId());
    }

    @Test
    public void tourRowStartsWithEveryHintShownAndEachTurnsOffAlone() {
        PreferenceStore store = new PreferenceStore(context);
        // With no row, both flags read false; insertPreference creates the row with the tour
        // skipped and all four hints on.
        assertFalse(store.isTourSkipped() || store.isShowMove());
        store.insertPreference("1");
        assertTrue(store.isTourSkipped());
        assertTrue(store.isShowMove() && store.isShowMoveStateTwo() && store.isShowMoveStateThree() && store.isShowMoveStateFour());
        // Each setter changes only its own flag.
        store.setShowMove(false);
        store.setShowMoveStateThree(false);
        assertTrue(!store.isShowMove() && store.isShowMoveStateTwo() && !store.isShowMoveStateThree());
        store.setShowMoveStateTwo(false);
        store.setShowMoveStateFour(false);
        assertFalse(store.isShowMoveStateTwo() || store.isShowMoveStateFour());
    }

    @Test
    public void versionFiveDatabaseGainsOrderId() {
        SQLiteDatabase old = context.openOrCreateDatabase("db_norlaria", 0, null);
        // This version 5 table has no order id column. Opening UploadStore must upgrade it, or
        // storing "42" would fail.
        old.execSQL("CREATE TABLE tbl_norlaria_upload (upload_id INTEGER PRIMARY KEY, random_id TEXT, status TEXT, continue_url TEXT)");
        old.execSQL("INSERT INTO tbl_norlaria_upload (random_id, status) VALUES ('r1', '1')");
        old.setVersion(5);
        old.close();
        UploadStore store = new UploadStore(context);
        store.updateUpload("r1", "u", "42");
        assertEquals("42", store.getLastOrderId());
    }
}
