/*
 * Receives the JPEG bytes from camera.takePicture, stops the preview and writes the bytes to the
 * item's photo file. It then records the path and capture mode on the fragment and opens its
 * review overlay. The file name depends only on the item id, so a new capture overwrites the
 * previous one for that item.
 */
package com.norlaria.snapnmove.additem;

import android.hardware.Camera;
import android.widget.Toast;

import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class PictureSaveCallback implements Camera.PictureCallback {
    final PictureFragment owner;

    PictureSaveCallback(PictureFragment owner){
        this.owner = owner;
    }

    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {
        // Stopped first. btn_close or the write-failure path below restarts it.
        owner.camera.stopPreview();
        String name = "MVZ-IMG_" + owner.itemId + ".jpg";
        File photoFile = FileUtil.getItemFile(name,"photos");
        // If the file is null or the write fails, mediaPath is unchanged and no review appears;
        // a failed write restarts the preview and the controls, and says so.
        if (photoFile != null) {
            try {
                FileOutputStream stream = new FileOutputStream(photoFile);
                try {
                    stream.write(bytes);
                } finally {
                    // Closed in finally, so a failed write still closes the stream before the
                    // catch runs.
                    stream.close();
                }
                owner.mediaPath = photoFile.getPath();
                owner.captureMode = "capture";
                owner.showReview();
            } catch (IOException e) {
                new PreviewStarter(owner).run();
                try {
                    Toast.makeText(owner.getActivity().getApplicationContext(), R.string.er_notification, Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                }
            }
        }
    }
}
