/*
 * Drives the mover screens end to end under Robolectric against the replacement server. quotes
 * posts an order and stores its session id. rows, list, card and top find views inside the
 * fragment that currently fills R.id.fragment_container, and texts flattens a view tree into the
 * "text | " string that every row and card assertion compares against. Each test calls
 * AppRun.newProcess first, and quotes must run before the list is shown so the server has quotes
 * and the session preference is set. The web and review page tests play page events by calling the
 * WebViewClient callbacks themselves through the ShadowWebView.
 */
package com.norlaria.snapnmove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlaria.snapnmove.services.ServiceRequestClient;
import com.norlaria.snapnmove.util.PrefsUtil;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;
import java.util.UUID;

import server.ReplacementServer;

/** Jobs 20-23: the mover list, the mover cards, the web pages and the notification link. */
@RunWith(RobolectricTestRunner.class)
public class MoverFlowTest {

    /** Posts an order with this many boxes to the server, then gets its quotes as the app does; gives the sid. */
    static String quotes(int boxes) throws Exception {
        ReplacementServer server = AppRun.server();
        // A random id lets the loop below pick this order's push out of pushes left queued by
        // earlier posts in the same run.
        String id = UUID.randomUUID().toString();
        HttpPost post = new HttpPost(server.baseUrl() + "api/mediaRequest/index");
        // The bx field carries the box count, which decides the prices: the first test expects
        // cheap-first prices at 0 boxes and a different order at 40. The zip part is only a short
        // byte array.
        post.setEntity(MultipartEntityBuilder.create().addTextBody("id", id).addTextBody("bx", "" + boxes)
                .addBinaryBody("zip", new byte[]{'P', 'K', 3, 4}, ContentType.DEFAULT_BINARY, "move.zip").build());
        // The response body is not read; consumeContent only releases it.
        new DefaultHttpClient().execute(post).getEntity().consumeContent();
        Map<String, String> push = server.takePush();
        // Any push whose "i" is not this order's id is skipped, so the loop ends only when this
        // order's push has been taken.
        while (!id.equals(push.get("i"))) {
            push = server.takePush();
        }
        // The push's "o" value is handed to fetchQuotes, and element 1 of the returned list is
        // taken as the session id.
        String sid = (String) ServiceRequestClient.fetchQuotes(push.get("o")).get(1);
        // Stored under the same key the app reads, so the book page URL built later carries this
        // sid, as the first test asserts.
        PrefsUtil.putPreference("server_order_session_id", sid, RuntimeEnvironment.getApplication());
        return sid;
    }

    /** The texts of each row on screen of the mover list on top, once it holds this many movers. */
    static String[] rows(final Activity activity, final int count) throws Exception {
        // All three checks are needed: the top screen must be the mover list, its adapter must
        // hold exactly count movers, and at least one row must be laid out, because the count can
        // be right before any child view exists.
        AppRun.waitFor("the mover rows", () -> list(activity) != null && list(activity).getCount() == count
                && list(activity).getChildCount() > 0);
        // The array is sized by laid-out children, not by count, so rows that are off screen are
        // not read.
        String[] rows = new String[list(activity).getChildCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = texts(list(activity).getChildAt(i));
        }
        return rows;
    }

    static ListView list(Activity activity) {
        // Gives null while another fragment is on top, so waitFor conditions can call it safely
        // before the list appears.
        return "MoverListFragment".equals(Start.current(activity)) ? (ListView) top(activity, R.id.mover_list) : null;
    }

    /** The view of the top screen (fragment) with this id. */
    static View top(Activity activity, int id) {
        // Throws if fragment_container holds no fragment, which is why list and card check the
        // current fragment's class before calling this.
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(id);
    }

    static String texts(View view) {
        // Hidden views and their whole subtree give "", so the string holds only what is shown.
        // For example, a row whose name, review count and price TextViews are visible gives "A | 3
        // reviews | $9 | ".
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " | ";
        }
        String out = "";
        // The loop condition also tests for ViewGroup, so a leaf view that is not a TextView adds
        // nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out += texts(((ViewGroup) view).getChildAt(i));
        }
        return out;
    }

    /** The card of the mover cards screen that shows this mover, once it is the current page. */
    static View card(final Activity activity, final String name) throws Exception {
        // A one-element array lets the lambda hand the found page back out.
        final View[] found = new View[1];
        AppRun.waitFor("the card of " + name, () -> {
            // The pager only exists on TinderFragment, so top would find nothing useful on any
            // other screen.
            if (!"TinderFragment".equals(Start.current(activity))) {
                return false;
            }
            ViewPager pager = (ViewPager) top(activity, R.id.pager);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                // The pager keeps neighbouring pages as children too; only the page whose left
                // edge sits at the pager's left padding is the one on screen.
                if (name.equals(((TextView) page.findViewById(R.id.txt_mover_name)).getText().toString())
                        && page.getLeft() == pager.getPaddingLeft()) {
                    found[0] = page;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void pull(View layout, int dy) {
        // Builds a down, move and up gesture sharing one down time, 50 ms apart. It starts at the
        // horizontal middle, a quarter of the way down, and moves dy pixels down; the first test
        // uses 600 to pull the list at its top.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 4f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void moverListSortsByPriceRefreshesAndOpensTheBookPage() throws Exception {
        AppRun.newProcess();
        // The order is posted before the activity is built so that quotes for 0 boxes exist when
        // the list is shown.
        quotes(0);
        MoveActivity move = Robolectric.buildActivity(MoveActivity.class).setup().get();
        move.showQuotesFragment(true);
        // At 0 boxes the expected order is the cheapest first: $140, $180, $250.
        String[] rows = rows(move, 3);
        assertEquals("City Lift | 19 reviews | $140 | ", rows[0]);
        assertEquals("Bay Haulers | 87 reviews | $180 | ", rows[1]);
        assertEquals("Swift Movers | 212 reviews | $250 | ", rows[2]);
        // Stars for the own rating, the review site's stars image where the mover has reviews there.
        assertTrue(list(move).getChildAt(0).findViewById(R.id.rating_bar).isShown());
        // The third row, not the first, shows the review site's stars image.
        assertTrue(list(move).getChildAt(2).findViewById(R.id.rating_bar_img).isShown());
        final ImageView logo = (ImageView) list(move).getChildAt(0).findViewById(R.id.img_mover_logo);
        // The logo is loaded after the row appears, so the test waits for a drawable instead of
        // checking it at once.
        AppRun.waitFor("the logo", () -> logo.getDrawable() != null);

        // Pulled down at its top, the list reloads the quotes cached since: 40 boxes make the cheapest the dearest.
        String sid = quotes(40);
        // The session id from the second post is the one the book URL must carry later.
        pull(top(move, R.id.swipyrefreshlayout), 600);
        // The reload happens later, so the test waits until the first row changes before reading
        // the rows again.
        AppRun.waitFor("the new prices", () -> rows(move, 3)[0].startsWith("Swift"));
        rows = rows(move, 3);
        assertEquals("Swift Movers | 212 reviews | $970 | ", rows[0]);
        // The prices sort as numbers: compared as text, "$1,060" would come before "$970".
        assertEquals("Bay Haulers | 87 reviews | $1,060 | ", rows[1]);
        assertEquals("City Lift | 19 reviews | $1,180 | ", rows[2]);

        // A row opens that mover's card; its button opens the mover's book page.
        list(move).getChildAt(1).findViewById(R.id.content_wrapper).performClick();
        // Waits until the pager shows the card for the second row's mover.
        card(move, "Bay Haulers");
        top(move, R.id.footer_button_text).performClick();
        Intent book = shadowOf(move).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), book.getComponent().getClassName());
        // The sid here comes from quotes(40), not the first post, so the book URL uses the session
        // id stored most recently.
        assertEquals(AppRun.server().baseUrl() + "app/book?utm_source=android&moverId=bay-haulers&sid=" + sid + "&frame=1",
                book.getStringExtra("url"));
    }

    /** The screen after the upload's push, once its quotes are fetched (UploadActivity, POST_UPLOAD). */
    static UploadActivity afterUpload() {
        // POST_UPLOAD opens UploadActivity the way the upload's push does. showMoverList then
        // needs quotes on the server, or a cached mover_list as MoverRulesTest saves, to fill the
        // list.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), UploadActivity.class).putExtra("POST_UPLOAD", true);
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, push).setup().get();
        upload.showMoverList();
        return upload;
    }

    @Test
    public void moverCardShowsTheQuoteAndOpensBookAndReviewPages() throws Exception {
        AppRun.newProcess();
        String sid = quotes(0);
        UploadActivity upload = afterUpload();
        // Waits until three rows are laid out before clicking one.
        rows(upload, 3);
        // At 0 boxes the third row is the dearest mover, at $250, and the card asserted below
        // shows that price.
        list(upload).getChildAt(2).findViewById(R.id.content_wrapper).performClick();
        View card = card(upload, "Swift Movers");
        // The card's own text is the failure message, so a mismatch shows what was actually
        // rendered.
        assertTrue(texts(card), texts(card).startsWith("Swift Movers | $250 | Trusted Mover | 212 reviews | "));
        assertTrue(texts(card), texts(card).contains("| Dana K. |"));

        // The mover's note opens and closes; the review's read more turns to read less and back.
        View note = card.findViewById(R.id.mover_comment_wrapper);
        TextView comment = (TextView) card.findViewById(R.id.txt_help_gest);
        // The mover's note is hidden until its wrapper is clicked, and each click toggles it.
        assertFalse(comment.isShown());
        note.performClick();
        assertEquals("Two movers and a 16 ft truck.", comment.getText().toString());
        assertTrue(comment.isShown());
        note.performClick();
        assertFalse(comment.isShown());
        TextView more = (TextView) card.findViewById(R.id.txt_message_read_more);
        more.performClick();
        // Clicking read more shows the full review text and changes its label; a second click
        // turns the label back.
        assertEquals("Read Less", more.getText().toString());
        assertEquals("On time, careful with the piano, fair price.", ((TextView) card.findViewById(R.id.txt_message)).getText().toString());
        more.performClick();
        assertEquals("Read More", more.getText().toString());

        // The review block opens the review page; the button the mover's book page.
        card.findViewById(R.id.content_wrapper).performClick();
        // getNextStartedActivity takes the intent off the queue, so the next call below sees the
        // book page intent.
        Intent review = shadowOf(upload).getNextStartedActivity();
        assertEquals(YelpActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("https://www.yelp.example/biz/swift-movers", review.getStringExtra("url"));
        assertEquals("Swift Movers", review.getStringExtra("mover_name"));
        top(upload, R.id.footer_button_text).performClick();
        Intent book = shadowOf(upload).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), book.getComponent().getClassName());
        // Only the end of the URL is checked here; the first test checks the whole URL.
        assertTrue(book.getStringExtra("url").endsWith("moverId=swift-movers&sid=" + sid + "&frame=1"));
    }

    @Test
    public void webPageShowsLoadingTitleReloadsOnceAfterRedirectAndHasItsMenu() throws Exception {
        AppRun.newProcess();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), UploadActivity.class).putExtra("POST_UPLOAD", true);
        // This is built like afterUpload but without showMoverList, because the web page needs no
        // quotes.
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, push).setup().get();
        String url = AppRun.server().baseUrl() + "app/book?utm_source=android&moverId=city-lift&sid=5&frame=1";
        upload.openWebPage(url);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(upload).getNextStartedActivity()).setup().get();
        // The shadow records each URL loaded, which the assertions below read.
        ShadowWebView page = shadowOf(web.webView);
        WebViewClient client = page.getWebViewClient();
        assertEquals(url, page.getLastLoadedUrl());
        assertEquals("Book mover", ((TextView) web.findViewById(R.id.title_text)).getText().toString());
        client.onPageStarted(web.webView, url, null);
        // Starting a page load shows a loading dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The server sends the page to the home page: the book page is loaded again, once.
        WebView home = new WebView(web) {
            @Override
            public String getTitle() {
                return "Click. Book. Move. - Sample Movers";
            }
        };
        String homeUrl = AppRun.server().baseUrl();
        // Two rounds check the "once" rule: after the first finish on the home page the book URL
        // is loaded again (i == 0), and after the second the home URL stays the last one loaded.
        for (int i = 0; i < 2; i++) {
            // Returning false means the WebView itself loads the home URL.
            assertFalse(client.shouldOverrideUrlLoading(web.webView, homeUrl));
            // Recording the home URL as last loaded makes a reload of the book URL visible as a
            // change.
            web.webView.loadUrl(homeUrl);
            client.onPageStarted(web.webView, homeUrl, null);
            client.onPageFinished(home, homeUrl);
            assertEquals(i == 0 ? url : homeUrl, page.getLastLoadedUrl());
        }
        // After the page finishes, the loading dialog is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The menu loads its pages here with their titles; its fourth entry is the intro.
        ListView menu = (ListView) web.findViewById(R.id.left_drawer);
        // Position 1 is the menu's second entry; it loads its page in this WebView, and after the
        // finish the title becomes label_menu_item_2.
        menu.performItemClick(null, 1, 1);
        assertEquals("https://www.movers.example/faq-app/", page.getLastLoadedUrl());
        client.onPageStarted(web.webView, page.getLastLoadedUrl(), null);
        client.onPageFinished(web.webView, page.getLastLoadedUrl());
        assertEquals(web.getString(R.string.label_menu_item_2), ((TextView) web.findViewById(R.id.title_text)).getText().toString());
        menu.performItemClick(null, 3, 3);
        // Position 3 leaves the WebView and starts IntroActivity.
        assertEquals(IntroActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    static int icon(ImageView button) {
        // Gives the resource id the button's drawable was made from, which tells the enabled and
        // disabled arrow icons apart.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void reviewPageButtonsFollowTheHistory() throws Exception {
        AppRun.newProcess();
        String first = "https://www.yelp.example/biz/swift-movers", second = first + "?review=2";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), YelpActivity.class)
                .putExtra("url", first).putExtra("mover_name", "Swift Movers");
        YelpActivity yelp = Robolectric.buildActivity(YelpActivity.class, open).setup().get();
        ShadowWebView page = shadowOf(yelp.webView);
        WebViewClient client = page.getWebViewClient();
        assertEquals(first, page.getLastLoadedUrl());
        assertTrue(yelp.dialog.isShowing());
        // Pushing entries to the shadow's history lets canGoBack and canGoForward answer as a
        // browser would; onPageFinished then sets the buttons.
        page.pushEntryToHistory(first);
        client.onPageFinished(yelp.webView, first);
        assertFalse(yelp.dialog.isShowing());
        // With one history entry, neither button is clickable.
        assertFalse(yelp.backButton.isClickable() || yelp.forwardButton.isClickable());

        // A link on the page, then back, forward and refresh.
        assertFalse(client.shouldOverrideUrlLoading(yelp.webView, second));
        page.pushEntryToHistory(second);
        client.onPageFinished(yelp.webView, second);
        assertTrue(yelp.backButton.isClickable());
        assertFalse(yelp.forwardButton.isClickable());
        assertEquals(R.drawable.ic_web_white_action_navigation_chevron_left, icon(yelp.backButton));
        yelp.backButton.performClick();
        // Going back shows the loading dialog again until the page finishes.
        assertTrue(yelp.dialog.isShowing());
        client.onPageFinished(yelp.webView, first);
        assertFalse(yelp.backButton.isClickable());
        assertTrue(yelp.forwardButton.isClickable());
        assertEquals(R.drawable.ic_web_white_action_navigation_chevron_right, icon(yelp.forwardButton));
        yelp.forwardButton.performClick();
        client.onPageFinished(yelp.webView, second);
        assertFalse(yelp.forwardButton.isClickable());
        // A disabled forward button uses the non-white chevron; an enabled one uses the white
        // chevron.
        assertEquals(R.drawable.ic_web_action_navigation_chevron_right, icon(yelp.forwardButton));
        // Each button click is expected to reach the WebView exactly once.
        assertEquals(1, page.getGoBackInvocations());
        assertEquals(1, page.getGoForwardInvocations());
        yelp.refreshButton.performClick();
        assertEquals(1, page.getReloadInvocations());
    }

    @Test
    public void notificationLinkOpensTheAppOrTheUrl() throws Exception {
        // The padded value " App " still opens LaunchActivity instead of being treated as a URL.
        // This test does not call AppRun.newProcess.
        Intent app = new Intent().putExtra("url", " App ");
        Activity a = Robolectric.buildActivity(NotificationInterceptorActivity.class, app).setup().get();
        assertEquals(LaunchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Intent offer = new Intent().putExtra("url", "https://www.movers.example/offer");
        Activity b = Robolectric.buildActivity(NotificationInterceptorActivity.class, offer).setup().get();
        Intent view = shadowOf(b).getNextStartedActivity();
        // Any other URL is handed on as an ACTION_VIEW intent whose data is that URL.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://www.movers.example/offer"), view.getData());
    }
}
