/*
 * Covers two parts of the media chooser. ImageChooser, attached to a headless fragment, starts a
 * pick for result with its request code. When given the result, it copies the picked content URI's
 * bytes into a file under its folder and reports that file through ChooserListener. The latch lets
 * the test wait up to five seconds for that call. ImagePaths.createScaledCopy writes a smaller
 * copy of a 1600 by 1200 JPEG that is 400 pixels wide.
 */
package com.norlaria.snapnmove.media.chooser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChooserTest {

    @Test
    public void pickedPictureIsCopiedIntoTheFolderAndHandedOn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment at once, before the chooser uses it to start the pick.
        activity.getFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] bytes = {1, 2, 3, 4, 5};
        // The shadow resolver returns these five bytes when the chooser opens the picked URI.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes));
        final ChosenFile[] chosen = new ChosenFile[1];
        final CountDownLatch done = new CountDownLatch(1);
        ImageChooser chooser = new ImageChooser(fragment, 291, "norlaria/photos", false);
        chooser.setChooserListener(new ChooserListener() {
            @Override
            public void onFileChosen(ChosenFile file) {
                chosen[0] = file;
                done.countDown();
            }
        });
        chooser.browse();
        assertEquals(291, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // handleResult is given the same request code, 291, that browse used.
        chooser.handleResult(291, new Intent().setData(picked));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        File copy = new File(chosen[0].getPath());
        assertTrue(copy.getParent().endsWith("norlaria/photos"));
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void scaledCopyIsSmaller() throws Exception {
        File original = File.createTempFile("photo", ".jpg");
        FileOutputStream out = new FileOutputStream(original);
        // Quality 95 on a blank bitmap gives the original file; the copy is expected to be a
        // quarter of its width.
        Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        String small = ImagePaths.createScaledCopy(original.getPath(), "small");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Decoding bounds only reads the image size without loading pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(small, bounds);
        assertEquals(400, bounds.outWidth);
        assertTrue(new File(small).length() < original.length());
    }
}
