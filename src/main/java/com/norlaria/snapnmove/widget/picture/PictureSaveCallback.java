package com.norlaria.snapnmove.widget.picture;

import android.hardware.Camera;
import android.widget.Toast;

import com.norlaria.snapnmove.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class PictureSaveCallback implements Camera.PictureCallback {
    final PictureChooserView owner;


    PictureSaveCallback(PictureChooserView view) {
        owner = view;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera cam) {
        // The preview stays stopped until save or close restarts it.
        owner.camera.stopPreview();
        // The file is written with quantity 1 and renamed at save with the chosen quantity. A null
        // file leaves state unchanged and shows no approval; a write failure restarts the preview,
        // re-enables paging and says so.
        File pictureFile = FileUtil.getPhotoFile(
                "MVZ-IMG_" + owner.store.nextFileIndex() + "_1.jpg",
                null);
        if (pictureFile != null) {
            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                try {
                    fos.write(data);
                } finally {
                    fos.close();
                }
                owner.filePath = pictureFile.getPath();
                owner.source = "capture";
                owner.captureHost.switchPreview(false, true);
            } catch (IOException e) {
                owner.camera.startPreview();
                owner.captureHost.enablePaging();
                Toast.makeText(owner.context, "Sorry, Unable to save this picture.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
