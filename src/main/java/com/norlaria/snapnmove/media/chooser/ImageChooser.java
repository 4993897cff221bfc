package com.norlaria.snapnmove.media.chooser;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture (291) or video (295) from the gallery through the fragment, or takes the
 * result of a capture (294 picture, 292 video) written to the path given to
 * reinitialize/setFilePath. A picked item is copied into &lt;external storage&gt;/folder on a
 * worker thread and handed to the listener there. choose/reinitialize/submit and
 * browse/setFilePath/handleResult are the same calls.
 */
public class ImageChooser {
    final Fragment fragment;
    final int type;
    final String folder;
    ChooserListener listener;
    String filePath;

    public ImageChooser(Fragment fragment, int type, String folder, boolean createThumbnails) {
        this.fragment = fragment;
        this.type = type;
        this.folder = folder;
    }

    public void setChooserListener(ChooserListener listener) {
        this.listener = listener;
    }

    /** Opens the gallery; returns the path kept for reinitialize (null for a pick). */
    public String choose() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(isVideo() ? "video/*" : "image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(intent, type);
        return filePath;
    }

    public String browse() {
        return choose();
    }

    public void reinitialize(String path) {
        filePath = path;
    }

    public void setFilePath(String path) {
        reinitialize(path);
    }

    public void submit(int requestCode, final Intent data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(data == null ? null : data.getData());
            }
        }).start();
    }

    public void handleResult(int requestCode, Intent data) {
        submit(requestCode, data);
    }

    boolean isVideo() {
        return type == 292 || type == 295;
    }

    ChosenFile chosen(String path) {
        return new ChosenFile(path);
    }

    void deliver(Uri uri) {
        try {
            if (uri == null) {
                if (filePath == null || !new File(filePath).exists()) {
                    throw new IllegalStateException("Nothing was chosen");
                }
                listener.onImageChosen(chosen(filePath));
                return;
            }
            File dir = new File(Environment.getExternalStorageDirectory(), folder);
            dir.mkdirs();
            File copy = new File(dir, System.currentTimeMillis() + (isVideo() ? ".mp4" : ".jpg"));
            InputStream in = fragment.getActivity().getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            listener.onImageChosen(chosen(copy.getAbsolutePath()));
        } catch (Exception e) {
            listener.onChooseFailed(String.valueOf(e.getMessage()));
        }
    }
}
