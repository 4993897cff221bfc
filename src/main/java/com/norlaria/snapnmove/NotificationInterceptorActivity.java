package com.norlaria.snapnmove;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * A url of "app" (case and surrounding spaces ignored) opens LaunchActivity; any other non-blank
 * url opens through ACTION_VIEW; a missing or blank url starts nothing. Launch failures are
 * ignored, and the activity finishes in every case.
 */
public class NotificationInterceptorActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_splash);

        Intent i = getIntent();
        String url = null;
        if(i != null) {
            url = i.getStringExtra("url");
        }

        if(url != null) {
            if(url.trim().equalsIgnoreCase("app")) {
                try {
                    Intent intent = new Intent(this, LaunchActivity.class);
                    startActivity(intent);
                } catch(Exception e) {

                }
            } else if(!url.trim().equals("")) {
                try {
                    // The untrimmed url is parsed, so surrounding spaces stay in the Uri.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch(Exception e) {

                }
            }
        }
        finish();
    }
}
