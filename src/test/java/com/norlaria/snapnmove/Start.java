package com.norlaria.snapnmove;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;


import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): Robolectric is the app's host here. Starts the replacement server, lets Robolectric
 * create NorlariaApplication, launches the manifest's launcher activity, and prints the screen after each step
 * of the splash and the intro, ending on the pick-up address screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        launch();
    }

    /** Launches the app as Android does and walks the splash and the intro to the pick-up address screen. */
    public static Activity launch() throws Exception {
        AppRun.server();
        AppRun.newProcess();
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("[" + app.getClass().getSimpleName() + " / " + activity.getClass().getSimpleName() + "] " + AppRun.screen(activity));
        String shown = "";
        for (int step = 0; step < 8 && !shown.equals("AddressFromFragment"); step++) {
            final String before = shown;
            AppRun.waitFor("the next screen", () -> !current(activity).equals(before) || nextButton(activity) != null);
            shown = current(activity);
            System.out.println("[" + shown + "] " + AppRun.screen(activity));
            View next = nextButton(activity);
            if (next != null && !shown.equals("AddressFromFragment")) {
                next.performClick();
            }
        }
        return activity;
    }

    static String current(Activity activity) {
        Fragment f = activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        return f == null ? "" : f.getClass().getSimpleName();
    }

    static View nextButton(Activity activity) {
        View next = activity.findViewById(R.id.btn_next);
        return next != null && next.isShown() ? next : null;
    }
}
