/*
 * Handles taps on YelpActivity's menu, which is closed first with the tapped position. Positions
 * 0, 1, 2 and 4 open WebActivity with a fixed url, a title string, animate set to 0 and from set
 * to launch_activity. Position 3 opens IntroActivity with the same animate and from extras. Other
 * positions only close the menu. The URLs are the ones WebMenuClickListener loads, so
 * WebActivity's title matching applies to these pages as well.
 */
package com.norlaria.snapnmove;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class YelpMenuClickListener implements AdapterView.OnItemClickListener {
	final YelpActivity activity;
	YelpMenuClickListener(YelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		activity.closeMenu(position);
		
		if(position==0){
			// Any exception while building or starting the intent is ignored, and the tap then has
			// no further effect.
			try {
				Intent intent = new Intent(activity, WebActivity.class);
				intent.putExtra("url", "https://forms.example/to/feedback");
				intent.putExtra("animate", "0");
				intent.putExtra("from", "launch_activity");
				intent.putExtra("title", activity.getString(R.string.label_menu_item_1));
				activity.startActivity(intent);
			} catch (Exception e) {
			}
		} else if(position == 1) {
			try {
				Intent intent = new Intent(activity, WebActivity.class);
				intent.putExtra("url", "https://www.movers.example/faq-app/");
				intent.putExtra("animate", "0");
				intent.putExtra("from", "launch_activity");
				intent.putExtra("title", activity.getString(R.string.label_menu_item_2));
				activity.startActivity(intent);
			} catch (Exception e) {
			}
		} else if(position == 2) {
			try {
				Intent intent = new Intent(activity, WebActivity.class);
				intent.putExtra("url", "https://www.movers.example/moving-terms-app/");
				intent.putExtra("animate", "0");
				intent.putExtra("from", "launch_activity");
				intent.putExtra("title", activity.getString(R.string.label_menu_item_3));
				activity.startActivity(intent);
			} catch (Exception e) {
			}
		} else if(position == 3) {
			// This branch has no try and uses the application context, so an exception here
			// propagates to the caller.
			Intent intent = new Intent(activity.getApplicationContext(), IntroActivity.class);
			intent.putExtra("animate", "0");
			intent.putExtra("from", "launch_activity");
			activity.startActivity(intent);
		} else if(position == 4) {
			try {
				Intent intent = new Intent(activity, WebActivity.class);
				intent.putExtra("url", "https://www.movers.example/about-us-app/");
				intent.putExtra("animate", "0");
				intent.putExtra("from", "launch_activity");
				// label_menu_item_6 labels position 4 here as well.
				intent.putExtra("title", activity.getString(R.string.label_menu_item_6));
				activity.startActivity(intent);
			} catch (Exception e) {
			}
		}
	}
	
}
