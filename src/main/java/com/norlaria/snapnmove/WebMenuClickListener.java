/*
 * Handles taps on WebActivity's side menu, which is closed first. Positions 0, 1, 2 and 4 load a
 * fixed page into the activity's own WebView and log a Menu analytics event with the item's title,
 * the activity's from value and the URL. Position 3 starts IntroActivity, and any other position
 * only closes the menu. WebPageClient.onPageFinished sets the screen title by matching these same
 * URLs, so the two lists must stay in step.
 */
package com.norlaria.snapnmove;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONException;
import org.json.JSONObject;

class WebMenuClickListener implements AdapterView.OnItemClickListener {
	final WebActivity activity;
	
	WebMenuClickListener(WebActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		activity.closeMenu();
		
		if(position==0) {
			
			String url = "https://forms.example/to/feedback";
			activity.webView.loadUrl(url);
			
			try {
				// A JSONException from put becomes a RuntimeException. A NullPointerException
				// anywhere in this block only skips the event, and the page load above has already
				// been requested.
				JSONObject properties = new JSONObject();
				properties.put("Title", activity.getString(R.string.label_menu_item_1));
				properties.put("Source", activity.from);
				properties.put("Url", url);
				activity.mixpanel.track("Menu", properties);
			} catch (JSONException e) {
			    throw new RuntimeException("Could not encode hour of the day in JSON");
			} catch (NullPointerException e) {
			     
			}
		} else if(position == 1) {
			
			String url = "https://www.movers.example/faq-app/";
			activity.webView.loadUrl(url);
			
			try {
				JSONObject properties = new JSONObject();
				properties.put("Title", activity.getString(R.string.label_menu_item_2));
				properties.put("Source", activity.from);
				properties.put("Url", url);
				activity.mixpanel.track("Menu", properties);
			} catch (JSONException e) {
			    throw new RuntimeException("Could not encode hour of the day in JSON");
			} catch (NullPointerException e) {
			     
			}
		} else if(position == 2) {
			
			String url = "https://www.movers.example/moving-terms-app/";
			activity.webView.loadUrl(url);
			
			try {
				JSONObject properties = new JSONObject();
				properties.put("Title", activity.getString(R.string.label_menu_item_3));
				properties.put("Source", activity.from);
				properties.put("Url", url);
				activity.mixpanel.track("Menu", properties);
			} catch (JSONException e) {
			    throw new RuntimeException("Could not encode hour of the day in JSON");
			} catch (NullPointerException e) {
			     
			}
		} else if(position == 3) {
			
			// Position 3 loads no page and logs no event.
			Intent intent = new Intent(activity.getApplicationContext(), IntroActivity.class);
			activity.startActivity(intent);
			
		} else if(position == 4) {
			
			String url = "https://www.movers.example/about-us-app/";
			activity.webView.loadUrl(url);
			
			try {
				JSONObject properties = new JSONObject();
				// Position 4 uses label_menu_item_6 as its title, not a fifth consecutive label.
				properties.put("Title", activity.getString(R.string.label_menu_item_6));
				properties.put("Source", activity.from);
				properties.put("Url", url);
				activity.mixpanel.track("Menu", properties);
			} catch (JSONException e) {
			    throw new RuntimeException("Could not encode hour of the day in JSON");
			} catch (NullPointerException e) {
			     
			}
		}
		
	}
	
}
