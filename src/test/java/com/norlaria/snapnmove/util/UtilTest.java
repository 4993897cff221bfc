/*
 * Checks, under Robolectric, that PrefsUtil and FileUtil return an empty string, not null, for a
 * preference, cache or cookie store that holds nothing yet, and that each value put or saved reads
 * back unchanged.
 */
package com.norlaria.snapnmove.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * Naming the plain platform Application keeps the app's own Application class from being created
 * for these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilTest {

    @Test
    public void absentPreferenceIsEmptyAndPutReadsBack() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", PrefsUtil.getPreference("boxes", context));
        PrefsUtil.putPreference("boxes", "12", context);
        assertEquals("12", PrefsUtil.getPreference("boxes", context));
    }

    @Test
    public void cacheReadsBackAndAbsentIsEmpty() {
        assertEquals("", FileUtil.readCache("mover_list"));
        // Saving under "mover_list" must write mover_list_cache.txt beneath the external storage
        // directory, as the check below requires.
        FileUtil.saveCache("[{\"i\":\"1\"}]", "mover_list");
        assertEquals("[{\"i\":\"1\"}]", FileUtil.readCache("mover_list"));
        // The push service deletes this file by name after an upload.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "exampleapp/data/mover_list_cache.txt").exists());
    }

    @Test
    public void cookiesAreNeverNull() {
        assertEquals("", FileUtil.readCookies());
        FileUtil.saveCookies("sid=1");
        assertEquals("sid=1", FileUtil.readCookies());
    }
}
