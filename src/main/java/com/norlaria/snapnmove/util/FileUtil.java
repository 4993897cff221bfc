package com.norlaria.snapnmove.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Files on external storage: caches and the cookie under exampleapp/data, captures under
 * norlaria/photos (size folders original/medium/small) and norlaria/videos, item photos under
 * norlaria/items/<subdir>, zips under demomover/zip.
 */
public class FileUtil {

    private static File dir(String path) {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), path);
        dir.mkdirs();
        return dir;
    }

    private static String read(File file) {
        if (!file.exists()) {
            return "";
        }
        try {
            RandomAccessFile in = new RandomAccessFile(file, "r");
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            in.close();
            return new String(bytes, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    private static void write(File file, String content) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveCache(String content, String key) {
        write(new File(dir("exampleapp/data"), key + "_cache.txt"), content);
    }

    /** Returns "" when nothing was cached under the key. */
    public static String readCache(String key) {
        return read(new File(dir("exampleapp/data"), key + "_cache.txt"));
    }

    public static void saveCookies(String cookies) {
        write(new File(dir("exampleapp/data"), "cookie.txt"), cookies);
    }

    public static String readCookies() {
        return read(new File(dir("exampleapp/data"), "cookie.txt"));
    }

    /** The picture scaled down by powers of two to about w x h, as base64 JPEG. */
    public static String encodeImageToBase64(String path, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= w
                && options.outHeight / (options.inSampleSize * 2) >= h) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getItemFile(String name, String subdir) {
        return new File(dir("norlaria/items/" + subdir), name);
    }

    /** A capture photo, in the size folder when one is given. */
    public static File getPhotoFile(String name, String sizeDir) {
        return new File(dir(sizeDir == null ? "norlaria/photos" : "norlaria/photos/" + sizeDir), name);
    }

    public static File getVideoFile(String name) {
        return new File(dir("norlaria/videos"), name);
    }

    public static File getZipFile(String name) {
        return new File(dir("demomover/zip"), name);
    }

    /** Moves the file into the size folder under the new name; returns where it now is. */
    public static String moveToSizeDirectory(String source, String newName, String sizeDir) {
        File target = getPhotoFile(newName, sizeDir);
        return new File(source).renameTo(target) ? target.getAbsolutePath() : source;
    }

    /** Saves the video thumbnail as JPEG and returns its path. */
    public static String saveThumbnail(Bitmap bitmap) {
        File file = new File(dir("norlaria/videos/thumbs"), "MVZ-THUMB_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }
}
