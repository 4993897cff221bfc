/*
 * Drives WebActivity's WebView. Each page start shows a Loading dialog unless it follows a
 * navigation the WebView passed through shouldOverrideUrlLoading, and a finished or failed load
 * dismisses that dialog and re-enables the WebView. When a page finishes, the four menu URLs set
 * the screen title. A page titled as the site's home page, reached from any other URL, triggers
 * one reload of activity.url. SSL errors cancel the load.
 */
package com.norlaria.snapnmove;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.norlaria.snapnmove.util.FontManager;

import org.json.JSONException;
import org.json.JSONObject;

class WebPageClient extends WebViewClient {
	final WebActivity activity;
	final FontManager fontManager;
	final String title;
	/**
	 * Set by shouldOverrideUrlLoading and cleared at the end of every onPageStarted, so it affects
	 * only the next page start.
	 */
	private boolean navigating;
	
	WebPageClient(WebActivity activity, FontManager fontManager, String title) {
		this.activity = activity;
		this.fontManager = fontManager;
		this.title = title;
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
	}
	
	@Override
    public void onPageFinished(WebView view, String url) {
		
		boolean isScreenClosed = false;
		// isDestroyed needs API 17, so older devices use isFinishing instead.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR1) {
			isScreenClosed = activity.isFinishing();
		} else {
			isScreenClosed = activity.isDestroyed();
		}
		
		if(!isScreenClosed) {
			
			// The flag marks the four menu URLs so their pages never trigger the reload below.
			boolean menuItemClicked = false;
			if("https://forms.example/to/feedback".equals(url)) {
				activity.titleView.setText(R.string.label_menu_item_1);
				menuItemClicked = true;
			} else if("https://www.movers.example/faq-app/".equals(url)) {
				activity.titleView.setText(R.string.label_menu_item_2);
				menuItemClicked = true;
			} else if("https://www.movers.example/moving-terms-app/".equals(url)) {
				activity.titleView.setText(R.string.label_menu_item_3);
				menuItemClicked = true;
			} else if("https://www.movers.example/about-us-app/".equals(url)) {
				activity.titleView.setText(R.string.label_menu_item_6);
				menuItemClicked = true;
			}
			
			// The dialog is cleared and the WebView re-enabled only while the dialog is still
			// showing; a dismissed but non-null dialog is kept.
			if(activity.dialog != null) {
				if(activity.dialog.isShowing()) {
					activity.dialog.dismiss();
					activity.dialog = null;
					activity.webView.setEnabled(true);	
				}
			}
			
			try {
				// A null page title throws inside this try and is ignored by the outer catch, so
				// no reload happens.
				String title = view.getTitle();
				// The home page title here means the requested page was redirected away; reload it once
				if(title.equalsIgnoreCase("Click. Book. Move. - Sample Movers")&&activity.reloadAllowed && !menuItemClicked) {
					// reloadAllowed is cleared before reloading, so only one reload happens until it
					// is set again.
					activity.reloadAllowed = false;
					
					try {
						JSONObject properties = new JSONObject();
						properties.put("Title", this.title);
						properties.put("Source", activity.from);
						properties.put("Redirected to", "Click. Book. Move. - Sample Movers");
						properties.put("Url", url);
						activity.mixpanel.track("Book Page Load Error", properties);
					} catch (JSONException e) {
					    throw new RuntimeException("Could not encode hour of the day in JSON");
					} catch (NullPointerException e) {
					     
					}
					
					Log.d("re_load_tracker", "reloaded = "+url);
					// The activity's starting url is loaded again, not the url that just finished.
					activity.webView.loadUrl(activity.url);
				}
			} catch(Exception e) {
			}
		}
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		
		// Unlike onPageFinished, only isFinishing is checked here, on every API level.
		if(!activity.isFinishing()) {
		
			if(!navigating) {
				LayoutInflater inflater = activity.getLayoutInflater();
				View dialogView = inflater.inflate(R.layout.alert_layout, null);
				TextView alertTitle = fontManager.styleTextView(dialogView.findViewById(R.id.alertTitle), true);
				alertTitle.setTextColor(activity.getResources().getColor(R.color.text_color_light));
		        alertTitle.setText("Loading...");
		        
		        TextView message = fontManager.styleTextView(dialogView.findViewById(R.id.message), false);
		        message.setText("Please wait");
		        
		        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		        builder.setView(dialogView);
		        // A dialog still showing from an earlier load is dismissed before it is replaced.
		        if(activity.dialog != null && activity.dialog.isShowing()) {
		        	activity.dialog.dismiss();
		        }
		        // The new dialog replaces activity.dialog, which onPageFinished and
		        // onReceivedError later dismiss.
		        activity.dialog = builder.create();
		        activity.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				activity.dialog.show();
			}
			
		}
		
		// Cleared after every page start, whether or not a dialog was shown.
		navigating = false;
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
		try {
			Toast.makeText(activity.getApplicationContext(), "Your Internet Connection May not be active " +
    				"Or " + description, Toast.LENGTH_LONG).show();
		} catch(Exception e) {
		}
		// Same dismissal as in onPageFinished, so a failed load doesn't leave the Loading dialog
		// up and the WebView disabled.
		if(activity.dialog != null) {
			if(activity.dialog.isShowing()) {
				activity.dialog.dismiss();
				activity.dialog = null;
				activity.webView.setEnabled(true);	
			}
		}
    }
	
	@Override
	public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error) {
		// Cancelling stops loading any page whose certificate reports an error.
		handler.cancel() ;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading (WebView view, String url) {
		// Returning false lets the WebView load the URL itself; the flag only suppresses the
		// dialog in the following onPageStarted.
		navigating = true;
		return false;
	}
	
}
