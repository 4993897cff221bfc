/*
 * Builds the screen in onCreate: the title comes from mover_name, and all three navigation buttons
 * are routed to this activity's onClick. The drawer gets the shared menu entries, and a loading
 * dialog is shown before the first load. onClick shows that dialog again, then goes back, goes
 * forward or reloads the WebView. YelpPageClient receives this activity for its page callbacks.
 */
package com.norlaria.snapnmove;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlaria.snapnmove.adapter.DrawerAdapter;
import com.norlaria.snapnmove.util.FontManager;

/**
 * Shows a mover's review page (extras url, mover_name) with back, forward and refresh buttons
 * that YelpPageClient keeps in step with the history.
 */
public class YelpActivity extends Activity implements View.OnClickListener {

    WebView webView;
    ImageView backButton, forwardButton, refreshButton;
    AlertDialog dialog;
    private DrawerLayout drawerLayout;
    private ListView drawerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yelp);
        FontManager fontManager = new FontManager(getApplicationContext());
        fontManager.styleTextView(findViewById(R.id.title_text), true).setText(getIntent().getStringExtra("mover_name"));

        backButton = (ImageView) findViewById(R.id.btn_back);
        forwardButton = (ImageView) findViewById(R.id.btn_forward);
        refreshButton = (ImageView) findViewById(R.id.btn_refresh);
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        // The same five entries in the same order as WebActivity, which YelpMenuClickListener
        // reads by position.
        drawerList.setAdapter(new DrawerAdapter(this, WebActivity.menuItems(this)));
        drawerList.setOnItemClickListener(new YelpMenuClickListener(this));

        // The page client only dismisses this dialog, so it is built once and shown for each load.
        View view = getLayoutInflater().inflate(R.layout.alert_layout, null);
        fontManager.styleTextView(view.findViewById(R.id.alertTitle), true).setText("Loading...");
        fontManager.styleTextView(view.findViewById(R.id.message), false).setText("Please wait");
        dialog = new AlertDialog.Builder(this).setView(view).create();
        // requestWindowFeature has to come before show, which adds the dialog's content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new YelpPageClient(this));
        // The url is loaded only after the page client is set, so the first load's callbacks reach
        // it.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    void closeMenu(int position) {
        drawerLayout.closeDrawer(drawerList);
    }

    @Override
    public void onClick(View v) {
        dialog.show();
        // Buttons are compared by identity; any other view, refresh included, falls through to
        // reload.
        if (v == backButton) {
            webView.goBack();
        } else if (v == forwardButton) {
            webView.goForward();
        } else {
            webView.reload();
        }
    }
}
