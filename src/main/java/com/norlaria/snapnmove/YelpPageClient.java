/*
 * Keeps YelpActivity's browser controls in step with its WebView. After each page finishes, the
 * back and forward buttons get a white, clickable icon when history allows that move and a plain,
 * non-clickable icon otherwise. The refresh icon is reset and the loading dialog is dismissed.
 * Load errors show a toast, SSL errors cancel the load, and every URL loads inside the WebView.
 */
package com.norlaria.snapnmove;

import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class YelpPageClient extends WebViewClient {
	final YelpActivity activity;
	
	YelpPageClient(YelpActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url){
			return false;         
    }
	
	@Override
	public void onLoadResource(WebView view, String url) {
	}
	
	@Override
    public void onPageFinished(WebView view, String url) {
		
		boolean isScreenClosed = false;
		// isDestroyed needs API 17, so older devices check isFinishing instead.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR1) {
			isScreenClosed = activity.isFinishing();
		} else {
			isScreenClosed = activity.isDestroyed();
		}
		
		if(!isScreenClosed) {
			if(activity.webView.canGoBack()) {
				activity.backButton.setImageResource(R.drawable.ic_web_white_action_navigation_chevron_left);
				activity.backButton.setClickable(true);
			} else {
				activity.backButton.setImageResource(R.drawable.ic_web_action_navigation_chevron_left);
				activity.backButton.setClickable(false);
			}
			if(activity.webView.canGoForward()) {
				activity.forwardButton.setImageResource(R.drawable.ic_web_white_action_navigation_chevron_right);
				activity.forwardButton.setClickable(true);
			} else {
				activity.forwardButton.setImageResource(R.drawable.ic_web_action_navigation_chevron_right);
				activity.forwardButton.setClickable(false);
			}
			activity.refreshButton.setImageResource(R.drawable.ic_web_action_navigation_refresh);
			// Unlike WebPageClient, this keeps the dismissed dialog in activity.dialog; a later
			// check sees isShowing false and does nothing.
			if(activity.dialog != null) {
				if(activity.dialog.isShowing()) {
					activity.dialog.dismiss();
					activity.webView.setEnabled(true);	
				}
			}
		}
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
		try {
			Toast.makeText(activity.getApplicationContext(), "Your Internet Connection May not be active " +
    				"Or " + description, Toast.LENGTH_LONG).show();
		} catch(Exception e) {
		}
    }
	
	@Override
	public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error) {
		handler.cancel() ;
	}
	
}
