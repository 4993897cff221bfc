/*
 * Runs Start.launch and checks that it stops on AddressFromFragment, then waits until the
 * catalogue cache search_item_list holds an "items" key, which fills after the launch returns.
 */
package com.norlaria.snapnmove;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.norlaria.snapnmove.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsThroughSplashAndIntroToPickUpAddressWithCatalogueCached() throws Exception {
        Activity activity = Start.launch();
        assertEquals("AddressFromFragment", Start.current(activity));
        AppRun.waitFor("the catalogue cache", () -> FileUtil.readCache("search_item_list").contains("\"items\""));
    }
}
