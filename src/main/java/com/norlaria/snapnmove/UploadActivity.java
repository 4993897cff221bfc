package com.norlaria.snapnmove;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.norlaria.snapnmove.common.ServerConfig;
import com.norlaria.snapnmove.detail.MoverListFragment;
import com.norlaria.snapnmove.detail.TinderFragment;
import com.norlaria.snapnmove.detail.UploadFragment;

import java.util.UUID;

/**
 * Hosts the upload (UploadFragment) and, after the push that ends it (POST_UPLOAD), the quotes:
 * the mover list and the mover cards.
 */
public class UploadActivity extends Activity {

    /**
     * Id of the current upload request; the push for it carries the same id as "i".
     */
    public static String requestId = "";
    /**
     * Page the mover cards open on.
     */
    public int position = 0;
    private MixpanelAPI mixpanel;
    private Boolean postUploaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        mixpanel = MixpanelAPI.getInstance(this, ServerConfig.getApiKey());
        postUploaded = getIntent().getBooleanExtra("POST_UPLOAD", false);
        if (savedInstanceState == null) {
            // Each new upload screen is a new request.
            if (!postUploaded) {
                requestId = UUID.randomUUID().toString();
            }
            getFragmentManager().beginTransaction().add(R.id.fragment_container, new UploadFragment()).commit();
        }
    }

    public MixpanelAPI getMixpanel() {
        return mixpanel;
    }

    public Boolean getPostUploaded() {
        return postUploaded;
    }

    public void callSupport() {
        try {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.support_phone_number))));
        } catch (Exception e) {
        }
    }

    /**
     * Posts the feedback form: at, id (this request), m, e, p.
     */
    public void sendRequest(String content, String email, String phone) {
        new SendMailTask(this).execute(new String[]{"android", requestId, content, email, phone});
    }

    /**
     * Back to the move details, e.g. to fill in what the upload found missing.
     */
    public void returnToMove() {
        startActivity(new Intent(this, MoveActivity.class));
        finish();
    }

    /**
     * Shows the mover list read from the "mover_list" cache.
     */
    public void showMoverList() {
        show(new MoverListFragment());
    }

    /**
     * Shows the mover cards at the given page (a row index as text; anything else opens page 0).
     */
    public void showMoverCards(String index) {
        try {
            position = Integer.parseInt(index.trim());
        } catch (Exception e) {
            position = 0;
        }
        show(new TinderFragment());
    }

    public void openWebPage(String url) {
        Intent i = new Intent(this, WebActivity.class);
        i.putExtra("url", url);
        i.putExtra("animate", "1");
        i.putExtra("from", "upload_activity");
        i.putExtra("title", getString(R.string.label_book_mover));
        startActivity(i);
    }

    private void show(Fragment fragment) {
        String tag = fragment.getClass().getName();
        if (!getFragmentManager().popBackStackImmediate(tag, 0)) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right,
                            R.animator.slide_in_left, R.animator.slide_out_right)
                    .add(R.id.fragment_container, fragment).addToBackStack(tag).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The upload screen first closes its feedback form.
        Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
        if (f instanceof UploadFragment && !((UploadFragment) f).handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        mixpanel.flush();
        super.onDestroy();
    }
}
