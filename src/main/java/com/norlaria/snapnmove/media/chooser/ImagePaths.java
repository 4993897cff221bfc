package com.norlaria.snapnmove.media.chooser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

/**
 * Smaller JPEG copies of a picture, written beside it as &lt;name&gt;_&lt;size&gt;.jpg. Each returns
 * the copy's path, or null when the picture can't be read or written. getImagePath is the other
 * name of each.
 */
public class ImagePaths {
    private static final int SCALED_SIDE = 400;

    /** A copy whose longer side is at most 400 px. */
    public static String createScaledCopy(String path, String size) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > SCALED_SIDE) {
            sample *= 2;
        }
        return writeCopy(path, sample, 80, size);
    }

    /** A copy read at 1/sampleSize of the size and saved at a lower JPEG quality. */
    public static String createCompressedCopy(String path, int sampleSize, String size) {
        return writeCopy(path, sampleSize, 60, size);
    }

    public static String getImagePath(String path, String size) {
        return createScaledCopy(path, size);
    }

    public static String getImagePath(String path, int sampleSize, String size) {
        return createCompressedCopy(path, sampleSize, size);
    }

    private static String writeCopy(String path, int sampleSize, int quality, String size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        String copyPath = (dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + "_" + size + ".jpg";
        try {
            FileOutputStream out = new FileOutputStream(copyPath);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                out.close();
            }
            return copyPath;
        } catch (Exception e) {
            return null;
        } finally {
            bitmap.recycle();
        }
    }
}
