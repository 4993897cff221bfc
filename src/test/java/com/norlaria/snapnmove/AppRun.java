package com.norlaria.snapnmove;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import server.ReplacementServer;

/** Test helper: the replacement server on 127.0.0.1, waiting on the app's background work, the screen's texts. */
public final class AppRun {

    private static ReplacementServer server;

    /** Starts the replacement server once and points the app's settings at it. */
    public static synchronized ReplacementServer server() throws Exception {
        if (server == null) {
            server = ReplacementServer.start(0);
            ReplacementServer.pointAppAt(server);
        }
        return server;
    }

    /** What a new process starts without: the database helper's singleton from an earlier test. */
    public static void newProcess() {
        org.robolectric.util.ReflectionHelpers.setStaticField(
                com.norlaria.snapnmove.database.DatabaseHelper.class, "instance", null);
    }

    /** Runs the main looper (and so the posted and delayed work) until the condition holds; fails after 20 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The texts of the visible views of the screen on top (the top fragment, else the window), in order. */
    public static String screen(Activity activity) {
        android.app.Fragment top = activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        StringBuilder out = new StringBuilder();
        collect(top != null && top.getView() != null ? top.getView() : activity.getWindow().getDecorView(), out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
