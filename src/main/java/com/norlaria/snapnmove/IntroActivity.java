package com.norlaria.snapnmove;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.norlaria.snapnmove.address.SplashFragment;

/**
 * Replays the intro slides (SplashFragment) from the menu; the fragment finishes this activity.
 */
public class IntroActivity extends Activity {

    /**
     * Raw pixel sizes of the screen, as LaunchActivity keeps them.
     */
    public static float screenWidthPx = 0, screenHeightPx = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidthPx = dm.widthPixels;
        screenHeightPx = dm.heightPixels;
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.fragment_container, new SplashFragment()).commit();
        }
    }
}
