package com.norlaria.snapnmove;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * LaunchActivity's drawer: positions 0-2 and 4 open the menu pages in WebActivity, position 3 the
 * intro slides.
 */
class LaunchMenuClickListener implements AdapterView.OnItemClickListener {

    // The same pages, in the same order, as WebMenuClickListener and YelpMenuClickListener.
    static final String[] URLS = {"https://forms.example/to/feedback", "https://www.movers.example/faq-app/",
            "https://www.movers.example/moving-terms-app/", null, "https://www.movers.example/about-us-app/"};
    static final int[] TITLES = {R.string.label_menu_item_1, R.string.label_menu_item_2,
            R.string.label_menu_item_3, R.string.label_menu_item_4, R.string.label_menu_item_6};

    final LaunchActivity activity;

    LaunchMenuClickListener(LaunchActivity activity) {
        this.activity = activity;
    }

    /**
     * Shared with MoveMenuClickListener; from is the "from" extra the page reports in analytics.
     */
    static void openMenuPage(Activity activity, int position, String from) {
        if (position < 0 || position > 4) {
            return;
        }
        Intent intent;
        if (position == 3) {
            intent = new Intent(activity.getApplicationContext(), IntroActivity.class);
        } else {
            intent = new Intent(activity, WebActivity.class);
            intent.putExtra("url", URLS[position]);
            intent.putExtra("title", activity.getString(TITLES[position]));
        }
        intent.putExtra("animate", "0");
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.closeMenu();
        openMenuPage(activity, position, "launch_activity");
    }
}
