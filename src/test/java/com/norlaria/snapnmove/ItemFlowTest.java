/*
 * Robolectric tests that drive MoveActivity through an order's item list, the catalogue search,
 * the options form, editing and deleting items, and the item photo screen, then check the result
 * both on screen and in the order's items at the replacement server. Most tests first call
 * makeOrder, which creates an order on the server, records it in UploadStore and refreshes the
 * cached catalogue. Only after that do they edit the catalogue cache and call openItemList.
 * Server-side state is seeded and read back through serverCall. UI input goes through clicks,
 * synthetic touch events and the box, pick and tap helpers, and AppRun.waitFor polls for results
 * that arrive asynchronously.
 */
package com.norlaria.snapnmove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlaria.snapnmove.additem.ItemDetailsFragment;
import com.norlaria.snapnmove.additem.ItemListFragment;
import com.norlaria.snapnmove.additem.NewItemFragment;
import com.norlaria.snapnmove.additem.CatalogueFragment;
import com.norlaria.snapnmove.additem.PictureFragment;
import com.norlaria.snapnmove.util.FileUtil;
import com.rey.material.widget.Spinner;
import com.norlaria.snapnmove.database.UploadStore;
import com.norlaria.snapnmove.services.ServiceRequestClient;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/** Jobs 16-19: the order's item list, add, edit/delete and the item photo, run from MoveActivity. */
@RunWith(RobolectricTestRunner.class)
public class ItemFlowTest {

    @Test
    public void itemListShowsOrderItemsSkipsUnknownAndSwipeDeletesOrUndoes() throws Exception {
        // Three boxes make the Box row show quantity "3" further down.
        String order = makeOrder(3);
        // Items are seeded straight at the server, in its relaxed JSON syntax, before the activity
        // starts, so the list must load them from the order.
        serverCall(order, "POST", "{pid:151,q:1,opt:[],image:'',comment:''}");
        serverCall(order, "POST", "{pid:45,q:2,opt:[],image:'',comment:''}");
        // A catalogue entry without its options list is left out without shifting the entries after it.
        JSONObject cat = new JSONObject(FileUtil.readCache("search_item_list"));
        // The catalogue is read and written back only after makeOrder, because makeOrder refreshes
        // this cache and would otherwise overwrite the edit.
        cat.getJSONObject("items").getJSONObject("20").remove("o");
        FileUtil.saveCache(cat.toString(), "search_item_list");
        final MoveActivity activity = openItemList();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.item_list);
        // The order holds three kinds of item, but only two rows are expected. Box is the boxes
        // entry ("12:1" at the server), and Dining table is pid 45, as the delete check below
        // shows, so pid 151 gets no row.
        AppRun.waitFor("two rows", () -> list.getChildCount() == 2);
        assertEquals("Box", caption(list, 0));
        assertEquals("3", ((TextView) list.getChildAt(0).findViewById(R.id.qty_text)).getText().toString());
        assertEquals("Dining table", caption(list, 1));
        AppRun.waitFor("thumbnails", () -> ((android.widget.ImageView) list.getChildAt(1).findViewById(R.id.thumb)).getDrawable() != null);

        // Swiping a row slides its front away, which shows the undo and delete buttons behind it.
        swipe(list, 0);
        tap(list, 0, R.id.btn_undo_item);
        // Undo is proven by the front sliding back to a translation of zero, not by a row count.
        AppRun.waitFor("the undone row back", () -> list.getChildAt(0).findViewById(R.id.front).getTranslationX() == 0f);
        swipe(list, 1);
        tap(list, 1, R.id.btn_delete_item);
        // The row leaves the adapter at once, while the server call finishes later, hence the
        // polling wait that follows.
        assertEquals(1, list.getChildCount());
        assertEquals("Box", caption(list, 0));
        AppRun.waitFor("the DELETE at the server", () -> !serverCall(order, null, null).contains("45:"));
        // The Box entry must survive deleting the other row.
        assertTrue(serverCall(order, null, null).contains("12:1"));
    }

    @Test
    public void itemListOfAnEmptyCatalogueClosesItsLoadingDialog() throws Exception {
        makeOrder(1);
        FileUtil.saveCache("{\"items\":{}}", "search_item_list");
        openItemList();
        // With no catalogue items the loader still has to dismiss its progress dialog rather than
        // leave it showing.
        AppRun.waitFor("the loading dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addItemThroughSearchAndOptionsFormRefusesMissingRequiredAndPostsEachGroupsAnswers() throws Exception {
        String order = makeOrder(0);
        sofaWithTwoCheckboxGroups();
        final MoveActivity activity = openItemList();
        activity.findViewById(R.id.btn_add_new_item).performClick();
        AppRun.waitFor("the catalogue screen", () -> top(activity) instanceof CatalogueFragment);
        final GridView grid = (GridView) activity.findViewById(R.id.image_list);
        // The seeded catalogue has five entries; the Piano test adds one and expects six.
        AppRun.waitFor("the catalogue grid", () -> grid.getChildCount() == 5);
        ((EditText) activity.findViewById(R.id.search_box)).setText("SO");
        // The search text was typed in upper case, yet Sofa must still match, so the filter is
        // expected to ignore case.
        AppRun.waitFor("the filtered grid", () -> grid.getChildCount() == 1);
        assertEquals("Sofa", ((TextView) grid.getChildAt(0).findViewById(R.id.label_caption)).getText().toString());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AppRun.waitFor("the options form", () -> top(activity) instanceof NewItemFragment);
        View form = top(activity).getView();
        assertTrue(AppRun.screen(activity).contains("Sofa"));
        // Fits all elevators starts on, as the value the form sends.
        assertTrue(((com.rey.material.widget.Switch) form.findViewById(R.id.option_fits_all_elevators)).isChecked());

        View save = form.findViewById(R.id.btn_save_changes);
        // Validation is walked in the order the form reports it. First the empty required text
        // field (tag "33") gets an inline "required" error. Then the required checkbox group added
        // by sofaWithTwoCheckboxGroups is reported by toast. Last comes the required select (tag
        // "31").
        save.performClick();
        EditText fabric = (EditText) form.findViewWithTag("33");
        assertEquals("required", String.valueOf(fabric.getError()));
        fabric.setText("Velvet");
        save.performClick();
        assertEquals("Legs is required", ShadowToast.getTextOfLatestToast());
        // 3042 answers the Legs group (Metal), and 3021 answers the other checkbox group from the
        // cached catalogue.
        box(form, "3042").performClick();
        box(form, "3021").performClick();
        save.performClick();
        assertEquals("Size is required", ShadowToast.getTextOfLatestToast());
        // Position 2 of the select is what the server later stores as "3012" under option 301.
        pick((Spinner) form.findViewWithTag("31"), 2);
        // One increment takes the quantity from 1 to 2.
        form.findViewById(R.id.btn_increment).performClick();
        form.findViewById(R.id.option_req_dis_assembly).performClick();
        ((EditText) form.findViewById(R.id.comment_text)).setText("Heavy");
        save.performClick();

        AppRun.waitFor("the list with the new item", () -> top(activity) instanceof ItemListFragment
                && ((RecyclerView) activity.findViewById(R.id.item_list)).getChildCount() == 1);
        assertEquals("Sofa", caption((RecyclerView) activity.findViewById(R.id.item_list), 0));
        // The new sofa is stored under key "20:1", and its saved fields sit in the nested "items"
        // object.
        JSONObject item = new JSONObject(serverCall(order, null, null)).getJSONObject("20:1").getJSONObject("items");
        assertEquals(2, item.getInt("q"));
        assertEquals("Heavy", item.getString("comment"));
        assertTrue(item.getBoolean("assembly"));
        JSONObject options = item.getJSONObject("options");
        // A select or text answer is sent as a plain string, while each checkbox group is sent as
        // an array of its checked values.
        assertEquals("3012", options.getString("301"));
        assertEquals("Velvet", options.getString("303"));
        assertEquals("[\"3021\"]", options.getJSONArray("302").toString());
        assertEquals("[\"3042\"]", options.getJSONArray("304").toString());
    }

    @Test
    public void addItemTheServerRefusesKeepsTheFormOpenWithAMessage() throws Exception {
        makeOrder(0);
        // The cached catalogue still lists an item that the server no longer takes.
        JSONObject cat = new JSONObject(FileUtil.readCache("search_item_list"));
        // Item 77 exists only in the local cache, so saving it makes the server refuse the add.
        cat.getJSONObject("items").put("77", new JSONObject("{id:'77',d:'Piano',i:'box.png',o:[]}"));
        FileUtil.saveCache(cat.toString(), "search_item_list");
        final MoveActivity activity = openItemList();
        activity.findViewById(R.id.btn_add_new_item).performClick();
        AppRun.waitFor("the catalogue screen", () -> top(activity) instanceof CatalogueFragment);
        final GridView grid = (GridView) activity.findViewById(R.id.image_list);
        AppRun.waitFor("the catalogue grid", () -> grid.getChildCount() == 6);
        ((EditText) activity.findViewById(R.id.search_box)).setText("Piano");
        AppRun.waitFor("the filtered grid", () -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AppRun.waitFor("the options form", () -> top(activity) instanceof NewItemFragment);
        top(activity).getView().findViewById(R.id.btn_save_changes).performClick();
        AppRun.waitFor("the adding dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        // After a refused save the form must stay on top with the user's input, and the toast
        // carries the generic error.
        assertTrue(top(activity) instanceof NewItemFragment);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editFormIsPrefilledAndPutsChangesThenDeleteAfterConfirmRemovesTheItem() throws Exception {
        String order = makeOrder(0);
        sofaWithTwoCheckboxGroups();
        // The seeded item uses one opt entry per group, and the edit form must map each one back
        // onto its widget.
        serverCall(order, "POST", "{pid:20,q:1,opt:[{'301':'3011'},{'303':'Linen'},{'302':['3021','3022'],'304':['3041']}],"
                + "image:'',comment:'Old',fits_all_elevators:true,assembly:false}");
        serverCall(order, "POST", "{pid:45,q:1,opt:[],image:'',comment:''}");
        final MoveActivity activity = openItemList();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.item_list);
        AppRun.waitFor("two rows", () -> list.getChildCount() == 2);
        tap(list, 0, R.id.front);
        AppRun.waitFor("the edit form", () -> top(activity) instanceof ItemDetailsFragment);
        View form = top(activity).getView();
        // Prefill checks cover the comment, the text option (tag "33"), the select and every
        // checkbox state.
        assertEquals("Old", ((EditText) form.findViewById(R.id.comment_text)).getText().toString());
        assertEquals("Linen", ((EditText) form.findViewWithTag("33")).getText().toString());
        // Position 1 of the select stands for "3011", and position 2 for "3012" in the add test.
        assertEquals(1, ((Spinner) form.findViewWithTag("31")).getSelectedItemPosition());
        assertTrue(box(form, "3022").isChecked() && box(form, "3041").isChecked() && !box(form, "3042").isChecked());

        // After these clicks only 3021 stays checked in group 302 and only 3042 in group 304,
        // which matches the expected options string.
        box(form, "3022").performClick();
        box(form, "3041").performClick();
        box(form, "3042").performClick();
        ((EditText) form.findViewById(R.id.comment_text)).setText("Łóżko");
        form.findViewById(R.id.btn_increment).performClick();
        form.findViewById(R.id.btn_save_changes).performClick();
        AppRun.waitFor("the list again", () -> top(activity) instanceof ItemListFragment && list.getChildCount() == 2);
        JSONObject sofa = new JSONObject(serverCall(order, null, null)).getJSONObject("20:1").getJSONObject("items");
        assertEquals(2, sofa.getInt("q"));
        // A non-ASCII comment has to survive the PUT and the server round trip unchanged.
        assertEquals("Łóżko", sofa.getString("comment"));
        // This compares the whole options object as a string, so both the key order and the array
        // form of the checkbox groups matter.
        assertEquals("{\"301\":\"3011\",\"303\":\"Linen\",\"302\":[\"3021\"],\"304\":[\"3042\"]}", sofa.getJSONObject("options").toString());

        tap(list, 1, R.id.front);
        AppRun.waitFor("the edit form", () -> top(activity) instanceof ItemDetailsFragment);
        // Delete asks for confirmation first, and nothing is removed until the dialog's positive
        // button is pressed.
        top(activity).getView().findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor("the list without it", () -> top(activity) instanceof ItemListFragment && list.getChildCount() == 1);
        assertEquals("Sofa", caption(list, 0));
        assertFalse(serverCall(order, null, null).contains("45:"));
    }

    @Test
    public void itemPhotoFromPreviewShutterAndGalleryReachesTheServerWithTheNewItemOnly() throws Exception {
        String order = makeOrder(1);
        // Registering a back-facing camera at index 0 gives the activity a camera to open. Without
        // it, getCamera is expected to stay null and the wait below would not end.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        final MoveActivity activity = openItemList();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.item_list);
        AppRun.waitFor("the box row", () -> list.getChildCount() == 1);
        activity.findViewById(R.id.btn_add_new_item).performClick();
        AppRun.waitFor("the camera and the catalogue", () -> activity.getCamera() != null && top(activity) instanceof CatalogueFragment
                && ((GridView) activity.findViewById(R.id.image_list)).getChildCount() == 5);
        GridView grid = (GridView) activity.findViewById(R.id.image_list);
        // Grid position 1 is the item later stored as "20:2".
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        AppRun.waitFor("the options form", () -> top(activity) instanceof NewItemFragment);
        final View form = top(activity).getView();
        form.findViewById(R.id.ic_capture).performClick();
        AppRun.waitFor("the camera preview", () -> top(activity) instanceof PictureFragment
                && shadowOf(activity.getCamera()).isPreviewing() && top(activity).getView().findViewById(R.id.btn_capture_wrapper).isShown());

        View shot = top(activity).getView();
        // The shutter stops the preview, and closing the shot restarts it.
        shot.findViewById(R.id.btn_capture_photo).performClick();
        assertFalse(shadowOf(activity.getCamera()).isPreviewing());
        shot.findViewById(R.id.btn_close).performClick();
        assertTrue(shadowOf(activity.getCamera()).isPreviewing());
        // A real 64x48 JPEG is written so that the gallery path has an image to decode and scale.
        File picked = new File(app().getCacheDir(), "picked.jpg");
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xFF0000);
        ImageIO.write(image, "jpg", picked);
        shot.findViewById(R.id.btn_browse_photo).performClick();
        // Browsing must start a GET_CONTENT request for a result, which is then answered with the
        // file's URI as if a gallery returned it.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        AppRun.waitFor("the review", () -> shot.findViewById(R.id.picture_review_img) != null);
        shot.findViewById(R.id.btn_save).performClick();
        AppRun.waitFor("the form again", () -> top(activity) instanceof NewItemFragment);
        // After saving the picture the activity holds paths to a "_small.jpg" and a "_medium.jpg"
        // copy, and both files must exist on disk.
        assertTrue(new File(activity.getMoverName()).getName().endsWith("_small.jpg") && new File(activity.getMoverName()).exists());
        assertTrue(new File(activity.getCurrentUrl()).getName().endsWith("_medium.jpg") && new File(activity.getCurrentUrl()).exists());
        // The select is required, so it is set before saving.
        pick((Spinner) form.findViewWithTag("31"), 1);
        form.findViewById(R.id.btn_save_changes).performClick();
        AppRun.waitFor("the list with the sofa", () -> top(activity) instanceof ItemListFragment && list.getChildCount() == 2);

        // Editing the Box afterwards checks that the photo stays with the new item and does not
        // leak into another item's save.
        tap(list, 0, R.id.front);
        AppRun.waitFor("the box's edit form", () -> top(activity) instanceof ItemDetailsFragment);
        top(activity).getView().findViewById(R.id.btn_increment).performClick();
        top(activity).getView().findViewById(R.id.btn_save_changes).performClick();
        AppRun.waitFor("the list again", () -> top(activity) instanceof ItemListFragment && list.getChildCount() == 2);
        JSONObject items = new JSONObject(serverCall(order, null, null));
        assertEquals(2, items.getJSONObject("12:1").getJSONObject("items").getInt("q"));
        assertEquals("", items.getJSONObject("12:1").getJSONObject("items").getString("image"));
        String photo = items.getJSONObject("20:2").getJSONObject("items").getString("image");
        // The server names the upload after the order plus digits, for example
        // photo-<order>-12.jpg.
        assertTrue(photo, photo.matches("photo-" + order + "-\\d+\\.jpg"));
        // The resize endpoint has to find the uploaded file. An 80-pixel-wide reply proves the
        // image reached the server as a decodable picture.
        HttpResponse thumb = new DefaultHttpClient().execute(new HttpGet(AppRun.server().baseUrl() + "api/image/resize/80/80/" + photo));
        assertEquals(200, thumb.getStatusLine().getStatusCode());
        assertEquals(80, ImageIO.read(thumb.getEntity().getContent()).getWidth());
    }

    @Test
    public void itemPhotoScreenRestoredOnRotationPauses() throws Exception {
        // Starting the server here stands in for makeOrder, since this test needs no order.
        AppRun.server();
        ActivityController<MoveActivity> controller = Robolectric.buildActivity(MoveActivity.class, new Intent(app(), MoveActivity.class)).setup();
        // The picture screen is opened directly through showItemFragment with these arguments.
        controller.get().showItemFragment(false, "new_item_detail", "");
        AppRun.waitFor("the picture screen", () -> top(controller.get()) instanceof PictureFragment);
        // Recreating and then pausing must not throw or drop the picture screen, even though no
        // camera was registered for this test.
        controller.recreate();
        controller.pause();
        assertTrue(top(controller.get()) instanceof PictureFragment);
    }

    @Test
    public void itemPhotoScreenReturnedToFromTheStackLetsGoOfItsPreviewOnPause() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        AppRun.server();
        ActivityController<MoveActivity> controller = Robolectric.buildActivity(MoveActivity.class, new Intent(app(), MoveActivity.class)).setup();
        final MoveActivity activity = controller.get();
        activity.loadCamera();
        AppRun.waitFor("the camera", () -> activity.getCamera() != null);
        activity.showItemFragment(false, "new_item_detail", "");
        // One child in the preview container means the camera preview view has been attached.
        AppRun.waitFor("the preview", () -> top(activity) instanceof PictureFragment
                && ((ViewGroup) activity.findViewById(R.id.preview_container)).getChildCount() == 1);
        final Fragment picture = top(activity);
        // Putting the date screen on top and then asking for the picture screen again must bring
        // back the same fragment instance, not a new one.
        activity.showMoveDateFragment();
        AppRun.waitFor("the date screen over it", () -> top(activity) != picture);
        activity.showItemFragment(false, "new_item_detail", "");
        assertSame(picture, top(activity));
        controller.pause();
        // Pausing while that reused fragment is on top must remove its preview view.
        assertEquals(0, ((ViewGroup) picture.getView().findViewById(R.id.preview_container)).getChildCount());
    }

    @Test
    public void editFormRefusesEachEmptiedRequiredOptionWithItsMessageAndSendsNoEmptyGroup() throws Exception {
        String order = makeOrder(0);
        sofaWithTwoCheckboxGroups();
        // The seeded item answers group 304 with both boxes, the select with "3012" and fabric
        // with Linen, and it leaves group 302 unanswered.
        serverCall(order, "POST", "{pid:20,q:1,opt:[{'301':'3012'},{'303':'Linen'},{'304':['3041','3042']}],image:'',comment:''}");
        final MoveActivity activity = openItemList();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.item_list);
        AppRun.waitFor("the row", () -> list.getChildCount() == 1);
        tap(list, 0, R.id.front);
        AppRun.waitFor("the edit form", () -> top(activity) instanceof ItemDetailsFragment);
        View form = top(activity).getView();
        View save = form.findViewById(R.id.btn_save_changes);
        // Unchecking both boxes empties a required group that was filled before, and the form must
        // notice that.
        box(form, "3041").performClick();
        box(form, "3042").performClick();
        save.performClick();
        assertEquals("Legs is required", ShadowToast.getTextOfLatestToast());
        box(form, "3042").performClick();
        // Position 0 counts as no answer, so the select is reported as missing.
        pick((Spinner) form.findViewWithTag("31"), 0);
        save.performClick();
        assertEquals("Size is required", ShadowToast.getTextOfLatestToast());
        pick((Spinner) form.findViewWithTag("31"), 1);
        EditText fabric = (EditText) form.findViewWithTag("33");
        // An emptied text field is refused with the inline error, not a toast.
        fabric.setText("");
        save.performClick();
        assertEquals("required", String.valueOf(fabric.getError()));
        fabric.setText("Silk");
        save.performClick();
        AppRun.waitFor("the list again", () -> top(activity) instanceof ItemListFragment && list.getChildCount() == 1);
        // Group 302 is still unanswered and must be absent from the options, not sent as an empty
        // array. The select is now "3011" from position 1.
        assertEquals("{\"301\":\"3011\",\"303\":\"Silk\",\"304\":[\"3042\"]}",
                new JSONObject(serverCall(order, null, null)).getJSONObject("20:1").getJSONObject("items").getJSONObject("options").toString());
    }

    // ---- helpers ----

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** An order made by a multipart upload at the server, recorded in UploadStore as the push service does. */
    private static String makeOrder(int boxes) throws Exception {
        ReplacementServer s = AppRun.server();
        // The order and its upload are created fresh for each test, after AppRun.newProcess.
        AppRun.newProcess();
        String id = "items-" + UUID.randomUUID();
        // The upload is an in-memory zip with a single three-byte entry, which is enough for the
        // server to accept it.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("MVZ-IMG_1.jpg"));
        out.write(new byte[]{1, 2, 3});
        out.close();
        HttpPost post = new HttpPost(s.baseUrl() + "api/mediaRequest/index");
        // The "bx" field sets the number of boxes; for example makeOrder(3) later shows the Box
        // row with quantity 3.
        post.setEntity(MultipartEntityBuilder.create().addTextBody("id", id).addTextBody("bx", "" + boxes)
                .addBinaryBody("zip", zip.toByteArray(), ContentType.create("application/zip"), "media.zip").build());
        // The reply body is consumed so the connection is released; the order id arrives later
        // through the push.
        EntityUtils.consume(new DefaultHttpClient().execute(post).getEntity());
        Map<String, String> push;
        // Pushes can be queued from other uploads, so they are drained until one carries this
        // upload's id under "i".
        do {
            push = s.takePush();
        } while (!id.equals(push.get("i")));
        UploadStore store = new UploadStore(app());
        // The upload is recorded locally as the push service would record it, then updated with
        // the push's "u" and "o" values.
        store.insertUpload(id, "media.zip", "1 Main St", "2 Oak Ave", "1", "1", "", "", "", "", "", "", "" + boxes, "01-01-2030", "");
        store.updateUpload(id, push.get("u"), push.get("o"));
        // This refreshes the cached catalogue, so tests edit "search_item_list" only after this
        // call.
        ServiceRequestClient.fetchSearchItems();
        // The "o" value is the order id that serverCall and the item keys are checked against.
        return push.get("o");
    }

    /** A call at the server in the order's own session: method null gives the order's items. */
    private static String serverCall(String order, String method, String body) throws Exception {
        ReplacementServer s = AppRun.server();
        // Each call uses a new client, so every request first converts the order to get its own
        // session.
        DefaultHttpClient client = new DefaultHttpClient();
        HttpResponse r = client.execute(new HttpPost(s.baseUrl() + "api/order/convert/" + order));
        String reply = EntityUtils.toString(r.getEntity());
        // With a null method the converted order's nested items map is returned as a string; keys
        // such as "20:1" or "12:1" hold each item's fields.
        if (method == null) {
            return new JSONObject(reply).getJSONObject("items").getJSONObject("items").toString();
        }
        HttpPost post = new HttpPost(s.baseUrl() + "api/truck/item");
        // The session cookie from the convert reply ties the item request to this order.
        post.setHeader("Cookie", r.getFirstHeader("Set-Cookie").getValue());
        // Passing the body through JSONObject turns the relaxed single-quoted syntax used by the
        // tests into strict JSON before sending.
        post.setEntity(new StringEntity(new JSONObject(body).toString()));
        return EntityUtils.toString(client.execute(post).getEntity());
    }

    /** The cached catalogue, as the app caches it, with the sofa's fabric required and a second, required checkbox group. */
    private static void sofaWithTwoCheckboxGroups() throws Exception {
        JSONObject cat = new JSONObject(FileUtil.readCache("search_item_list"));
        JSONArray o = cat.getJSONObject("items").getJSONObject("20").getJSONArray("o");
        // "r" is stored as the string "true", in the same form the cached catalogue uses.
        o.getJSONObject(2).put("r", "true");
        // The new Legs group has two values, 3041 (Wood) and 3042 (Metal), and the tests check
        // boxes by those povid values.
        o.put(new JSONObject("{poid:'304',oid:'34',on:'Legs',t:'checkbox',r:'true',values:["
                + "{n:'Wood',i:'',ovid:'341',povid:'3041'},{n:'Metal',i:'',ovid:'342',povid:'3042'}]}"));
        FileUtil.saveCache(cat.toString(), "search_item_list");
    }

    private static CheckBox box(View form, String value) {
        // Checkboxes are matched by the value stored under the R.string.id tag key. If no view
        // matches, an AssertionError fails the test.
        for (View v : allViews(form)) {
            if (v instanceof CheckBox && value.equals(v.getTag(R.string.id))) {
                return (CheckBox) v;
            }
        }
        throw new AssertionError("no box " + value);
    }

    /**
     * Returns the view and all its descendants in pre-order, root first, so box can search nested
     * option groups.
     */
    private static ArrayList<View> allViews(View v) {
        ArrayList<View> out = new ArrayList<View>();
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(allViews(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** Opens the select's list and picks a row, as a finger would. */
    private static void pick(Spinner spinner, int position) {
        spinner.performClick();
        // Clicking the spinner opens an AlertDialog with a list. The row view is built from the
        // adapter because the dialog's list may not have laid out any children yet.
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    }

    private static MoveActivity openItemList() throws Exception {
        // The "redirect_to" extra makes the activity open on the item list; the method returns
        // only once that fragment is on top.
        Intent intent = new Intent(app(), MoveActivity.class).putExtra("redirect_to", "view_items");
        final MoveActivity activity = Robolectric.buildActivity(MoveActivity.class, intent).setup().get();
        AppRun.waitFor("the item list", () -> top(activity) instanceof ItemListFragment);
        return activity;
    }

    private static Fragment top(MoveActivity activity) {
        // This is the fragment currently shown in the activity's single container, and the tests
        // use it to tell which screen is showing.
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String caption(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.item_caption)).getText().toString();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event uses the current time for both down and event time, with meta state 0, and is
        // recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void swipe(RecyclerView list, int row) throws Exception {
        View r = list.getChildAt(row);
        // The drag runs along the row's vertical centre, in the list's coordinates.
        float y = r.getTop() + r.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 10, y);
        // The drag moves in two steps, first a short one and then to 5 px short of the row's
        // width, before lifting.
        touch(list, MotionEvent.ACTION_MOVE, 60, y);
        touch(list, MotionEvent.ACTION_MOVE, r.getWidth() - 5, y);
        touch(list, MotionEvent.ACTION_UP, r.getWidth() - 5, y);
        // The swipe counts as done only when the row's front has faded to alpha 0.
        AppRun.waitFor("the row slid away", () -> r.findViewById(R.id.front).getAlpha() == 0f);
    }

    private static void tap(RecyclerView list, int row, int id) {
        View r = list.getChildAt(row);
        View target = r.findViewById(id);
        // The x position adds the target's left to its parent's left, which assumes the parent
        // sits directly in a row that starts at the list's left edge. For example, a target at
        // left 20 and width 40 inside a parent at left 300 gives x = 340.
        float x = target.getLeft() + ((View) target.getParent()).getLeft() + target.getWidth() / 2f;
        float y = r.getTop() + r.getHeight() / 2f;
        // A down event followed by an up event at the same point is a tap. It goes through the
        // list's touch handling rather than performClick, so the swipe handling sees it too.
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
    }
}
