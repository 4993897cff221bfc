/*
 * Hosts a single fragment container and a left navigation drawer, and moves the user between
 * moving-flow screens. onCreate builds the drawer and reads the intent to choose the starting
 * stack; without a usable "open" or "redirect_to" extra, it starts with a DetailFooter that has no
 * back-stack entry. Most show methods use the fragment class name as the back-stack entry name,
 * plus "_new" for a new picture screen. Each pops back to an entry with that name if one exists,
 * and adds a fresh fragment only when neither the pop nor a tag lookup finds one.
 * onBackStackChanged refreshes whichever fragment ends up on top. handleBackPress chooses between
 * popping and finishing from the stack depth and the "visited_move_detail_page" preference.
 * Fragments share state here (current item, capture group, mover name, url, change flag) through
 * getters and setters, and the camera is released in onPause.
 */
package com.norlaria.snapnmove;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.widget.ListView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.norlaria.snapnmove.additem.ItemDetailsFragment;
import com.norlaria.snapnmove.additem.ItemListFragment;
import com.norlaria.snapnmove.additem.NewItemFragment;
import com.norlaria.snapnmove.additem.CatalogueFragment;
import com.norlaria.snapnmove.additem.PictureFragment;
import com.norlaria.snapnmove.address.AddressFromFragment;
import com.norlaria.snapnmove.address.AddressToFragment;
import com.norlaria.snapnmove.address.MoveDateFragment;
import com.norlaria.snapnmove.adapter.DrawerAdapter;
import com.norlaria.snapnmove.detail.DetailFooter;
import com.norlaria.snapnmove.detail.MoverListFragment;
import com.norlaria.snapnmove.detail.TinderFragment;
import com.norlaria.snapnmove.model.CaptureGroup;
import com.norlaria.snapnmove.model.Folder;
import com.norlaria.snapnmove.common.ServerConfig;
import com.norlaria.snapnmove.util.AppFlags;
import com.norlaria.snapnmove.util.PrefsUtil;
import com.norlaria.snapnmove.widget.dialog.CustomAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.NoSuchElementException;

/**
 * Registered as its own back-stack listener at the end of onCreate, so every push or pop reaches
 * onBackStackChanged.
 */
public class MoveActivity extends Activity implements FragmentManager.OnBackStackChangedListener {

    /**
     * Package-private; null means no camera is held. loadCamera only starts MoveCameraTask while
     * it is null, and releaseCamera nulls it after releasing.
     */
    Camera camera;
    /**
     * Created in onCreate with the ServerConfig key and flushed in onDestroy; it is null before
     * onCreate runs.
     */
    MixpanelAPI mixpanel;
    private Folder currentItem;

    private CaptureGroup currentCaptureGroup;
    private PictureFragment mediaFragment;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    /**
     * postUpload and postMessage are filled from the intent in onCreate and consumed once by
     * onStart.
     */
    private Boolean postUpload = false;
    private String postMessage = "";
    /**
     * Starts true so the first onStart plays the open animation; navigation methods set it true
     * again before leaving, and onStart or onPause clears it when it applies an animation
     * override.
     */
    private Boolean pendingTransition = true;
    public static Boolean hasFlash = false;
    public static Boolean sLaunched = false;
    private String currentUrl = "";
    private String moverName = "";
    private Boolean hasChanges = false;
    public static String sCurrentTitle = "";
    /**
     * Public; showTinderFragment stores the requested position here, even when an existing Tinder
     * entry is reused rather than a new one added.
     */
    public int pendingIndex = 0;

    /**
     * Applies the entry animation and shows the one-time post-upload alert; the alert's button
     * closes it through DismissDialogListener.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Only the first start after creation, or after a method set the flag, overrides the
        // transition; later starts keep the default animation.
        if (pendingTransition) {
            pendingTransition = false;
            overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        }

        // The dialog shows on the first onStart with postUpload true and a non-blank trimmed
        // message; clearing postUpload keeps later starts from showing it again.
        if (!postMessage.trim().equals("") && postUpload) {
            postUpload = false;
            new CustomAlertDialogBuilder(this)
                    .setTitleText(getResources().getString(R.string.er_notification_alert_title))
                    .setTitleColor(getResources().getColor(R.color.text_color_light))
                    .setMessageText(postMessage.trim()).setCancelable(false)
                    .setPositiveButton(R.string.label_network_alert_okay, new DismissDialogListener(this)).show();
        }

    }

    public MixpanelAPI getMixpanel() {
        return mixpanel;
    }

    /**
     * Static forwarder to closeDrawer; the position is passed through but closeDrawer does not
     * use it.
     */
    static void closeMenu(MoveActivity activity, int position) {
        activity.closeDrawer(position);
    }

    /**
     * The position argument is ignored, and the drawer holding drawerList is closed.
     */
    private void closeDrawer(int position) {
        drawerLayout.closeDrawer(drawerList);
    }

    /**
     * Fields are not zero-padded and the hour is 24-hour, while AM_PM is 0 or 1; at 14:05:09 this
     * returns "14:5:9 - 1".
     */
    final String getTimestamp() {

        Calendar c = Calendar.getInstance();

        int hr = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        int sec = c.get(Calendar.SECOND);
        int amPm = c.get(Calendar.AM_PM);

        return hr + ":" + min + ":" + sec + " - " + amPm;
    }

    /**
     * pendingIndex is written before the stack check, so a reused Tinder entry still sees the new
     * position.
     */
    public void showTinderFragment(int pos) {

        Fragment tinderFragment = new TinderFragment();
        pendingIndex = pos;

        // The class name is used as the back-stack entry name, so at most one Tinder entry is
        // pushed by this method at a time.
        String tag = tinderFragment.getClass().getName();
        // popBackStackImmediate(tag, 0) pops everything above the most recent entry with this name
        // and returns true if one existed; in that case nothing new is added.
        if (!getFragmentManager().popBackStackImmediate(tag, 0) &&
                getFragmentManager().findFragmentByTag(tag) == null) {

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // The four animators are enter, exit, pop-enter and pop-exit, so going back slides the
            // screen out to the right.
            transaction.setCustomAnimations(R.animator.slide_in_left,
                    R.animator.slide_out_right,
                    R.animator.slide_in_left,
                    R.animator.slide_out_right);
            transaction.add(R.id.fragment_container, tinderFragment);
            transaction.addToBackStack(tag);
            transaction.commit();
        }
    }

    /**
     * Returns an opened camera or null; callers must handle null. With several cameras, the
     * back-facing ones are tried in index order, and one that fails to open is logged and skipped.
     * Example: a front camera at index 0 and a back camera at 1 gives Camera.open(1). With exactly
     * one camera, the platform default Camera.open() is used. With zero cameras, or with no back
     * camera that opens, null is returned.
     */
    static Camera openCamera() {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int cameraCount = Camera.getNumberOfCameras();
            if (cameraCount > 1) {
                for (int i = 0; i < cameraCount; i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {

                        try {
                            return Camera.open(i);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                if (cameraCount == 1) {
                    try {
                        return Camera.open();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (NoSuchElementException e) {

        }
        return null;
    }

    public void setCurrentItem(Folder item) {
        currentItem = item;
    }

    public void setCurrentCaptureGroup(CaptureGroup captureGroup) {
        currentCaptureGroup = captureGroup;
    }

    /**
     * Called from onPause. Nulling the field after release is what lets a later loadCamera start a
     * new open.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.release();        // release the camera for other applications
            camera = null;
        }
    }

    /**
     * With addToBackKey false the footer gets no back-stack entry, so it sits under all pushed
     * screens and cannot be popped; handleBackPress finishes the activity when it is on top.
     */
    public void showStartFragment(Boolean addToBackKey) {
        Fragment frag = new DetailFooter();
        String tag = frag.getClass().getName();
        if (!getFragmentManager().popBackStackImmediate(tag, 0) &&
                getFragmentManager().findFragmentByTag(tag) == null) {

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.slide_in_left,
                    R.animator.slide_out_right,
                    R.animator.slide_in_left,
                    R.animator.slide_out_right);
            transaction.add(R.id.fragment_container, frag);
            if (addToBackKey) {
                transaction.addToBackStack(tag);
            }
            transaction.commit();
        }
    }

    /**
     * Asynchronous pop; onBackStackChanged runs once the pop has been executed.
     */
    private void popFragment() {
        getFragmentManager().popBackStack();
    }

    /**
     * newItem selects a separate entry name ending in "_new", so the picture screen for a new item
     * and the one for an existing item are separate back-stack entries that don't reuse each
     * other.
     */
    public void showItemFragment(Boolean newItem, String origin, String itemId) {

        // mediaFragment is reassigned on every call, even when an existing entry is reused and
        // this new instance is never added; onPause and onRestoreInstanceState therefore act on
        // the picture screen on top, not on this field.
        mediaFragment = new PictureFragment();
        String frag;
        if (newItem) {
            frag = mediaFragment.getClass().getName() + "_new";
        } else {
            frag = mediaFragment.getClass().getName();
        }
        // Arguments go only to this fresh instance; when an existing entry is popped back to, that
        // fragment keeps the come_from and item_id it was created with.
        Bundle bundle = new Bundle();
        bundle.putString("come_from", origin);
        bundle.putString("item_id", itemId);
        mediaFragment.setArguments(bundle);
        if (!getFragmentManager().popBackStackImmediate(frag, 0) &&
                getFragmentManager().findFragmentByTag(frag) == null) {

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Unlike the other screens, the picture screen slides vertically, both on entry and
            // when popped.
            transaction.setCustomAnimations(R.animator.slide_up,
                    R.animator.slide_down,
                    R.animator.slide_up,
                    R.animator.slide_down);
            transaction.add(R.id.fragment_container, mediaFragment);
            transaction.addToBackStack(frag);
            transaction.commit();
        }
    }

    /**
     * pendingTransition is set before the blank-url check, so it stays true even when nothing is
     * started. Otherwise the web screen receives the url, an "animate" flag of "1", the caller
     * name and the book-mover title, and any exception from startActivity is ignored.
     */
    public void startWebActivity(String url) {
        pendingTransition = true;
        if (url.trim().equals("")) {
            return;
        }

        try {
            Intent i = new Intent(this, WebActivity.class);
            i.putExtra("url", url);
            i.putExtra("animate", "1");
            i.putExtra("from", "move_activity");
            i.putExtra("title", getString(R.string.label_book_mover));
            startActivity(i);
        } catch (Exception e) {

        }
    }

    /**
     * Same pattern as startWebActivity: a blank url starts nothing, the mover name is passed as
     * "mover_name", and launch failures are swallowed.
     */
    public void startYelpActivity(String url, String mover) {

        pendingTransition = true;
        if (url.trim().equals("")) {
            return;
        }

        try {
            Intent i = new Intent(this, YelpActivity.class);
            i.putExtra("url", url);
            i.putExtra("mover_name", mover);
            startActivity(i);
        } catch (Exception e) {

        }
    }

    /**
     * The task runs asynchronously, and this method only starts it while no camera is held.
     */
    public void loadCamera() {
        if (camera == null) {
            new MoveCameraTask(this).execute();
        }
    }

    /**
     * With addToBackStack false the address screen becomes a non-poppable base, like the footer
     * from showStartFragment.
     */
    public void showAddressFragment(Boolean addToBackStack) {
        Log.d("flow_test","---address from added2");
        Fragment addressFragment = new AddressFromFragment();
        String tag = addressFragment.getClass().getName();
        if (!getFragmentManager().popBackStackImmediate(tag, 0) &&
                getFragmentManager().findFragmentByTag(tag) == null) {

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.slide_in_left,
                    R.animator.slide_out_right,
                    R.animator.slide_in_left,
                    R.animator.slide_out_right);
            transaction.add(R.id.fragment_container, addressFragment);
            if (addToBackStack) {
                transaction.addToBackStack(tag);
            }
            transaction.commit();
        }
    }

    /**
     * Builds the window, drawer and analytics instance, records the post-upload message, and, only
     * on a fresh start, commits the first fragments according to the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Set here and cleared in onDestroy, so it is true only between this activity's creation
        // and its destruction.
        NorlariaApplication.isInitialized = true;
        setContentView(R.layout.activity_launcher);
        mixpanel = MixpanelAPI.getInstance(this, ServerConfig.getApiKey());

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);

        // Set the adapter for the list view
        ArrayList<String> menuItems = new ArrayList<>();
        menuItems.add(getString(R.string.label_menu_item_1));
        menuItems.add(getString(R.string.label_menu_item_2));
        menuItems.add(getString(R.string.label_menu_item_3));
        menuItems.add(getString(R.string.label_menu_item_4));
        menuItems.add(getString(R.string.label_menu_item_6));
        DrawerAdapter adapter = new DrawerAdapter(this, menuItems);
        drawerList.setAdapter(adapter);

        drawerList.setOnItemClickListener(new MoveMenuClickListener(this));

        // A blank MESSAGE extra is replaced by the generic er_notification text, so onStart always
        // has a non-blank message to show once POST_UPLOAD is true.
        if (getIntent().getBooleanExtra("POST_UPLOAD", false)) {
            postUpload = true;
            postMessage = getIntent().getStringExtra("MESSAGE");
            if (postMessage.trim().equals("")) {
                postMessage = getResources().getString(R.string.er_notification);
            }
        }

        // After recreation the FragmentManager restores the previous stack itself, and adding
        // fragments again here would stack duplicates.
        if (savedInstanceState == null) {

            // One transaction is shared by all branches, and every path commits it at most once,
            // because only a path that leaves containsNotification false reaches the footer commit
            // below.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            boolean containsNotification = false;
            if(getIntent() != null) {
                // Any non-null "open" extra wins over "redirect_to" and opens the from-address
                // screen as a poppable entry with no footer under it.
                String isEmailPress = getIntent().getStringExtra("open");
                String redirectTo = getIntent().getStringExtra("redirect_to");
                if(isEmailPress != null) {
                    containsNotification = true;
                    AddressFromFragment addressFromFragment = new AddressFromFragment();
                    String tag = addressFromFragment.getClass().getName();
                    transaction.add(R.id.fragment_container, addressFromFragment);
                    transaction.addToBackStack(tag);
                    transaction.commit();
                } else if(redirectTo != null) {
                    if(redirectTo.trim().equalsIgnoreCase("view_items")) {
                        containsNotification = true;
                        // showStartFragment commits its own transaction first, so the footer lands
                        // underneath without a back-stack entry and the item list is pushed above
                        // it.
                        showStartFragment(false);
                        AppFlags.hasAnimated = false;
                        ItemListFragment itemsFragment = new ItemListFragment();
                        String tag = itemsFragment.getClass().getName();
                        Bundle bundle = new Bundle();
                        // call_api true is passed to the list fragment in its arguments.
                        bundle.putBoolean("call_api", true);
                        itemsFragment.setArguments(bundle);
                        transaction.setCustomAnimations(R.animator.slide_in_left,
                                R.animator.slide_out_right,
                                R.animator.slide_in_left,
                                R.animator.slide_out_right);
                        transaction.add(R.id.fragment_container, itemsFragment);
                        transaction.addToBackStack(tag);
                        transaction.commit();
                    } else if(redirectTo.trim().equalsIgnoreCase("view_items_from_notification")) {
                        containsNotification = true;
                        showStartFragment(false);
                        AppFlags.hasAnimated = false;
                        ItemListFragment itemsFragment = new ItemListFragment();
                        String tag = itemsFragment.getClass().getName();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("call_api", true);
                        itemsFragment.setArguments(bundle);
                        transaction.setCustomAnimations(R.animator.slide_in_left,
                                R.animator.slide_out_right,
                                R.animator.slide_in_left,
                                R.animator.slide_out_right);
                        transaction.add(R.id.fragment_container, itemsFragment);
                        transaction.addToBackStack(tag);
                        transaction.commit();
                    } else if(redirectTo.trim().equalsIgnoreCase("view_quotes")) {
                        containsNotification = true;
                        showStartFragment(false);
                        // For quotes the stack becomes footer (no entry), then the item list
                        // (entry), then quotes on top, so back from quotes returns to the item
                        // list.
                        showViewItemsFragment(true);
                        AppFlags.hasQuotesAnimated = false;
                        MoverListFragment quotesFragment = new MoverListFragment();
                        Bundle args = new Bundle();
                        // call_api is copied from the intent and defaults to true when the extra
                        // is absent.
                        args.putBoolean("call_api", getIntent().getBooleanExtra("call_api", true));
                        quotesFragment.setArguments(args);
                        String tag = quotesFragment.getClass().getName();
                        transaction.setCustomAnimations(R.animator.slide_in_left,
                                R.animator.slide_out_right,
                                R.animator.slide_in_left,
                                R.animator.slide_out_right);
                        transaction.add(R.id.fragment_container, quotesFragment);
                        transaction.addToBackStack(tag);
                        transaction.commit();
                    } else {
                        containsNotification = false;
                    }
                } else {
                    containsNotification = false;
                }
            }
            // Default start: a footer with no back-stack entry, which handleBackPress treats as
            // the point to finish from.
            if(!containsNotification) {
                DetailFooter footerFragment = new DetailFooter();
                transaction.add(R.id.fragment_container, footerFragment);
                transaction.commit();
            }
        }
        // Added on every creation, including recreation, since the restored stack needs the same
        // refresh callbacks.
        getFragmentManager().addOnBackStackChangedListener(this);
    }

    public void setCurrentUrl(String url) {
        currentUrl = url;
    }

    /**
     * Deletion runs in DeleteItemTask with this activity, the item key and the order id.
     */
    public void deleteItem(String itemKey, String orderId) {
        new DeleteItemTask(this, itemKey, orderId).execute();
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Same lookup and add pattern as the other screens; addToBackKey false leaves the to-address
     * screen without an entry.
     */
    public void showAddressToFragment(Boolean addToBackKey) {
        Fragment frag = new AddressToFragment();
        String tag = frag.getClass().getName();
        if (!getFragmentManager().popBackStackImmediate(tag, 0) &&
                getFragmentManager().findFragmentByTag(tag) == null) {

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.slide_in_left,
                    R.animator.slide_out_right,
                    R.animator.slide_in_left,
                    R.animator.slide_out_right);
            transaction.add(R.id.fragment_container, frag);
            if (addToBackKey) {
                transaction.addToBackStack(tag);
            }
            transaction.commit();
        }
    }

    public void setMoverName(String name) {
        moverName = name;
    }

    /**
     * Returns the container to its starting state. When the detail page has been visited, only the
     * back stack is cleared, leaving whatever was added without an entry; otherwise the flow flags
     * are reset and a fresh footer is installed.
     */
    public void resetNavigation() {

        String isDetailVisited = PrefsUtil.getPreference("visited_move_detail_page", this.getApplicationContext());
        // A missing preference counts as not visited; only a value equal to "true" ignoring case
        // and spaces counts as visited.
        boolean visited = isDetailVisited != null && isDetailVisited.trim().equalsIgnoreCase("true");
        if (visited) {
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            AppFlags.hasUploaded = false;
            AppFlags.flowing = false;
            DetailFooter footerFragment = new DetailFooter();
            // popBackStack is queued, and the transaction below is queued after it, so once the
            // stack is empty the new footer replaces whatever stays in the container (such as a
            // footer added without a back stack entry) and, having no entry, stays at the bottom.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.slide_in_left,
                    R.animator.slide_out_right,
                    R.animator.slide_in_left,
                    R.animator.slide_out_right);
            transaction.replace(R.id.fragment_container, footerFragment);
            transaction.commit();
        }
    }

    /**
     * The list is always created with call_api true; a reused entry keeps the arguments it was
     * first given.
     */
    public void showViewItemsFragment(Boolean addToBackKey) {
        ItemListFragment frag = new ItemListFragment();
        String tag = frag.getClass().getName();
        Bundle bundle = new Bundle();
        bundle.putBoolean("call_api", true);
        frag.setArguments(bundle);
        if (!getFragmentManager().popBackStackImmediate(tag, 0) &&
                getFragmentManager().findFragmentByTag(tag) == null) {

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.slide_in_left,
                    R.animator.slide_out_right,
                    R.animator.slide_in_left,
                    R.animator.slide_out_right);
            transaction.add(R.id.fragment_container, frag);
            if (addToBackKey) {
                transaction.addToBackStack(tag);
            }
            transaction.commit();
        }
    }

    /**
     * The date screen is always pushed with a back-stack entry.
     */
    public void showMoveDateFragment() {
        Fragment frag = new MoveDateFragment();
        String tag = frag.getClass().getName();
        if (!getFragmentManager().popBackStackImmediate(tag, 0) &&
                getFragmentManager().findFragmentByTag(tag) == null) {

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.slide_in_left,
                    R.animator.slide_out_right,
                    R.animator.slide_in_left,
                    R.animator.slide_out_right);
            transaction.add(R.id.fragment_container, frag);
            transaction.addToBackStack(tag);
            transaction.commit();
        }
    }

    /**
     * Unlike the view_quotes path in onCreate, no call_api argument is given here.
     */
    public void showQuotesFragment(Boolean addToBackKey) {
        MoverListFragment frag = new MoverListFragment();
        String tag = frag.getClass().getName();
        if (!getFragmentManager().popBackStackImmediate(tag, 0) &&
                getFragmentManager().findFragmentByTag(tag) == null) {

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.slide_in_left,
                    R.animator.slide_out_right,
                    R.animator.slide_in_left,
                    R.animator.slide_out_right);
            transaction.add(R.id.fragment_container, frag);
            if (addToBackKey) {
                transaction.addToBackStack(tag);
            }
            transaction.commit();
        }
    }

    /**
     * Marks the transition so onPause plays the exit animation; launch failures are ignored.
     */
    public void startUploadActivity() {
        pendingTransition = true;
        try {
            Intent i = new Intent(this, UploadActivity.class);
            startActivity(i);
        } catch (Exception e) {

        }
    }

    /**
     * With the footer on top the activity finishes, first starting LaunchActivity with a GALLERY
     * extra when the app is not in the foreground. Otherwise the stack depth decides. Until the
     * detail page is visited, one remaining entry means finish: with a stack of [AddressFrom],
     * back closes the activity instead of revealing the base. Once it is visited, only an empty
     * stack finishes, so the same stack pops back to the base.
     */
    public void handleBackPress(Boolean playAnimation) {

        Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
        String isDetailVisited = PrefsUtil.getPreference("visited_move_detail_page", this.getApplicationContext());
        boolean visited = isDetailVisited != null && isDetailVisited.trim().equalsIgnoreCase("true");

        if (f instanceof DetailFooter) {

            // playAnimation only controls the flags here; the background path below sets
            // pendingTransition regardless.
            if (playAnimation) {
                pendingTransition = true;
                AppFlags.flowing = false;
            }


            // comeFrom is tagged only for a foreground exit; a background exit instead relaunches
            // LaunchActivity before finishing.
            if(NorlariaApplication.isAppInForeground) {
                AppFlags.comeFrom = "GALLERY";
            }

            if(!NorlariaApplication.isAppInForeground) {
                pendingTransition = true;
                Intent intent = new Intent(this, LaunchActivity.class);
                intent.putExtra("GALLERY", true);
                startActivity(intent);
            }
            finish();

        } else {
            // Not visited: the single pushed entry counts as the first screen, and leaving it
            // exits the activity.
            if(!visited) {
                if (getFragmentManager().getBackStackEntryCount() == 1) {

                    if (playAnimation) {
                        pendingTransition = true;
                        AppFlags.comeFrom = "GALLERY";
                        AppFlags.flowing = false;
                    }

                    finish();
                } else {
                    popFragment();
                }
            } else {
                // Visited: every pushed entry is popped first, and only an empty stack exits.
                if(getFragmentManager().getBackStackEntryCount() == 0) {
                    if (playAnimation) {
                        pendingTransition = true;
                        AppFlags.comeFrom = "GALLERY";
                        AppFlags.flowing = false;
                    }

                    finish();
                } else {
                    popFragment();
                }
            }
        }
    }

    /**
     * Finishes without touching pendingTransition or AppFlags, unlike exitToLaunch and
     * handleBackPress.
     */
    public void closeActivity() {
        finish();
    }

    public void setHasChanges(Boolean changes) {
        hasChanges = changes;
    }

    public Folder getCurrentItem() {
        return currentItem;
    }

    public CaptureGroup getCurrentCaptureGroup() {
        return currentCaptureGroup;
    }

    /**
     * The details screen is always pushed with an entry; a reused entry is refreshed by
     * onBackStackChanged instead.
     */
    public void showItemDetailsFragment() {

        ItemDetailsFragment itemDetailsFrag = new ItemDetailsFragment();
        String itemTag = itemDetailsFrag.getClass().getName();
        if (!getFragmentManager().popBackStackImmediate(itemTag, 0) &&
                getFragmentManager().findFragmentByTag(itemTag) == null) {

            FragmentTransaction itemTransaction = getFragmentManager().beginTransaction();
            itemTransaction.setCustomAnimations(R.animator.slide_in_left,
                    R.animator.slide_out_right,
                    R.animator.slide_in_left,
                    R.animator.slide_out_right);
            itemTransaction.add(R.id.fragment_container, itemDetailsFrag);
            itemTransaction.addToBackStack(itemTag);
            itemTransaction.commit();
        }
    }

    /**
     * The new-item screen follows the same reuse-or-push pattern.
     */
    public void showNewItemFragment() {
        NewItemFragment itemFrag = new NewItemFragment();
        String itemTag = itemFrag.getClass().getName();
        if (!getFragmentManager().popBackStackImmediate(itemTag, 0) &&
                getFragmentManager().findFragmentByTag(itemTag) == null) {

            FragmentTransaction itemTransaction = getFragmentManager().beginTransaction();
            itemTransaction.setCustomAnimations(R.animator.slide_in_left,
                    R.animator.slide_out_right,
                    R.animator.slide_in_left,
                    R.animator.slide_out_right);
            itemTransaction.add(R.id.fragment_container, itemFrag);
            itemTransaction.addToBackStack(itemTag);
            itemTransaction.commit();
        }
    }

    /**
     * A reused catalogue entry is reloaded by onBackStackChanged.
     */
    public void showCatalogueFragment() {
        CatalogueFragment itemFrag = new CatalogueFragment();
        String itemTag = itemFrag.getClass().getName();
        if (!getFragmentManager().popBackStackImmediate(itemTag, 0) &&
                getFragmentManager().findFragmentByTag(itemTag) == null) {

            FragmentTransaction itemTransaction = getFragmentManager().beginTransaction();
            itemTransaction.setCustomAnimations(R.animator.slide_in_left,
                    R.animator.slide_out_right,
                    R.animator.slide_in_left,
                    R.animator.slide_out_right);
            itemTransaction.add(R.id.fragment_container, itemFrag);
            itemTransaction.addToBackStack(itemTag);
            itemTransaction.commit();
        }
    }

    /**
     * Like the footer branch of handleBackPress, but it always marks the transition and clears
     * flowing, and it leaves comeFrom unchanged.
     */
    public void exitToLaunch() {
        pendingTransition = true;
        AppFlags.flowing = false;
        if(!NorlariaApplication.isAppInForeground) {
            Intent intent = new Intent(this, LaunchActivity.class);
            intent.putExtra("GALLERY", true);
            startActivity(intent);
        }
        finish();
    }

    public String getMoverName() {
        return moverName;
    }

    /**
     * Same as a system back press, with animation flags set.
     */
    public void goBack() {
        handleBackPress(true);
    }

    public Boolean getHasChanges() {
        return hasChanges;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    @Override
    public void onBackPressed() {
        handleBackPress(true);
    }

    /**
     * Runs after every push or pop and calls the refresh hook of the fragment now on top, so a
     * screen returned to by popping reloads saved data instead of showing stale state.
     */
    @Override
    public void onBackStackChanged() {
        Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);

        // Unlocking first means the drawer stays locked closed only while the Tinder screen is on
        // top, and any other screen unlocks it again.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        if (f instanceof DetailFooter) {
            ((DetailFooter) f).loadSavedDetails();
        } else if (f instanceof MoveDateFragment) {
            ((MoveDateFragment) f).preselectSavedDate();
            ((MoveDateFragment) f).registerDateListener();
        } else if (f instanceof CatalogueFragment) {
            ((CatalogueFragment) f).reload();
        } else if (f instanceof NewItemFragment) {
            ((NewItemFragment) f).refreshCapturedImage();
        } else if (f instanceof ItemDetailsFragment) {
            ((ItemDetailsFragment) f).refreshPhoto();
        } else if (f instanceof ItemListFragment) {
            ((ItemListFragment) f).loadItems();
        } else if (f instanceof AddressFromFragment) {
            ((AddressFromFragment) f).restoreFormState();
            ((AddressFromFragment) f).setSaveButtonLocked(false);
        } else if (f instanceof AddressToFragment) {
            ((AddressToFragment) f).restoreFields();
            ((AddressToFragment) f).setNextButtonLocked(false);
        } else if(f instanceof TinderFragment) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else if (f instanceof MoverListFragment) {
            ((MoverListFragment) f).refreshAll();
        }
    }

    /**
     * Opens the drawer at the END edge, whereas closeDrawer closes the drawer holding drawerList.
     */
    public void openEndDrawer() {
        drawerLayout.openDrawer(GravityCompat.END);
    }

    /**
     * The flag is cleared and queued analytics events are flushed before the activity is torn
     * down.
     */
    @Override
    public void onDestroy() {
        NorlariaApplication.isInitialized = false;
        mixpanel.flush();
        super.onDestroy();
    }

    /**
     * Order matters: the exit animation is applied, the top picture screen's preview is cleared,
     * and the camera is released and nulled so loadCamera can open it again on return.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (pendingTransition) {
            pendingTransition = false;
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        }

        // Only the fragment on top of the container is checked, and its preview is cleared.
        Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
        if (f instanceof PictureFragment) {
            ((PictureFragment) f).clearPreview();
        }
        releaseCamera();
    }

    /**
     * chooser_type and media_path are handed to the top PictureFragment before the base class
     * restores view state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Values are applied only when a PictureFragment is on top, to that fragment; otherwise
        // they are dropped.
        if (savedInstanceState != null) {

            Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);

            if (fragment instanceof PictureFragment) {

                if (savedInstanceState.containsKey("chooser_type")) {

                    int type = savedInstanceState.getInt("chooser_type");
                    ((PictureFragment) fragment).setChooserType(type);
                }

                if (savedInstanceState.containsKey("media_path")) {
                    String path = savedInstanceState.getString("media_path");
                    ((PictureFragment) fragment).setMediaPath(path);
                }
            }
        }

        // The base class restores the view hierarchy state after the picture values are applied.
        super.onRestoreInstanceState(savedInstanceState);
    }
}
