package com.norlaria.snapnmove;

import android.app.Application;
import android.content.Context;

import io.fabric.sdk.android.Fabric;

import com.d.a.b.h;

public class NorlariaApplication extends Application {

    public static Boolean isAppInForeground = false, isInitialized = false;

    /**
     * Static so it can be called with any context; each call builds a configuration and hands it
     * to com.d.a.b.g_2.a().
     */
    public static void initImageLoader(Context context) {
        h config = new com.d.a.b.j(context)
            .b(3)
            .a()
            .a(com.d.a.b.a.h.LIFO)
            .a(3)
            .a(new com.d.a.a.b.a.c_2()).b();
        com.d.a.b.g_2.a().a(config);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new com.crashlytics.android.Crashlytics());
        // Runs at process start, before any activity is created.
        initImageLoader(getApplicationContext());
    }
}
