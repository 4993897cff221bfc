/*
 * Reads the intent extras into fields, styles the title, fills the drawer from menuItems, and
 * loads url in a WebView with JavaScript enabled. The WebView's WebPageClient gets the font
 * manager and title. The animate flag set in onCreate also picks the exit transition in finish, so
 * opening and closing match. The Mixpanel instance is flushed in onDestroy.
 */
package com.norlaria.snapnmove;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.norlaria.snapnmove.adapter.DrawerAdapter;
import com.norlaria.snapnmove.common.ServerConfig;
import com.norlaria.snapnmove.util.FontManager;

import java.util.ArrayList;

/**
 * Shows one web page (extras url, title, from, animate "1" or "0") with the menu drawer.
 */
public class WebActivity extends Activity {

    TextView titleView;
    AlertDialog dialog;
    WebView webView;
    /**
     * Allows WebPageClient one reload when the page lands on the home page instead.
     */
    boolean reloadAllowed = true;
    String from = "";
    String url = "";
    MixpanelAPI mixpanel;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private boolean animate;

    /**
     * The five menu entries in the order the menu listeners read positions 0 to 4.
     */
    static ArrayList<String> menuItems(Activity activity) {
        // Index 4 is label_menu_item_6, matching TITLES[4] in LaunchMenuClickListener, so the
        // entry shown at each position opens the page with the same title.
        ArrayList<String> items = new ArrayList<String>();
        items.add(activity.getString(R.string.label_menu_item_1));
        items.add(activity.getString(R.string.label_menu_item_2));
        items.add(activity.getString(R.string.label_menu_item_3));
        items.add(activity.getString(R.string.label_menu_item_4));
        items.add(activity.getString(R.string.label_menu_item_6));
        return items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        mixpanel = MixpanelAPI.getInstance(this, ServerConfig.getApiKey());
        url = getIntent().getStringExtra("url");
        from = getIntent().getStringExtra("from");
        String title = getIntent().getStringExtra("title");
        // Only the exact text "1" turns animation on; a missing extra or "0" gives false.
        animate = "1".equals(getIntent().getStringExtra("animate"));
        if (animate) {
            overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        }

        FontManager fontManager = new FontManager(getApplicationContext());
        titleView = fontManager.styleTextView(findViewById(R.id.title_text), true);
        titleView.setText(title);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setAdapter(new DrawerAdapter(this, menuItems(this)));
        drawerList.setOnItemClickListener(new WebMenuClickListener(this));

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is set before loadUrl, so the first load already goes through WebPageClient.
        webView.setWebViewClient(new WebPageClient(this, fontManager, title));
        webView.loadUrl(url);
    }

    void closeMenu() {
        drawerLayout.closeDrawer(drawerList);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish(), this applies the reverse pair, so the page scales back and
        // translates out the way it came in.
        if (animate) {
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        }
    }

    @Override
    public void onDestroy() {
        // Flushed before super.onDestroy(), while the activity is still alive.
        mixpanel.flush();
        super.onDestroy();
    }
}
