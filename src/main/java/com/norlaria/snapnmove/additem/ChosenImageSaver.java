/*
 * Moves the gallery file the user picked into the item's photo location and, if the move succeeds,
 * puts the owning fragment in gallery mode and opens its review overlay. It is posted to the UI
 * thread by onImageChosen, and a null pick does nothing.
 */
package com.norlaria.snapnmove.additem;

import android.widget.Toast;

import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.media.chooser.ChosenFile;
import com.norlaria.snapnmove.util.FileUtil;

import java.io.File;

class ChosenImageSaver implements Runnable {
    final PictureFragment owner;

    final ChosenFile chosenFile;


    ChosenImageSaver(PictureFragment owner, ChosenFile chosenFile){
        this.owner = owner;
        this.chosenFile = chosenFile;
    }

    @Override
    public void run() {
        if (chosenFile != null) {
            try {
                // This is the same name a camera capture uses, so both routes target one photo
                // file per item; item id 42 gives MVZ-IMG_42.jpg.
                String name = "MVZ-IMG_" + owner.itemId + ".jpg";
                File pickedFile = new File(chosenFile.getFilePath());
                File file = FileUtil.getItemFile(name, "photos");
                // renameTo moves the file rather than copying it. On false, mediaPath and
                // captureMode keep their old values and only a toast appears.
                if (pickedFile.renameTo(file)) {
                    owner.mediaPath = file.getAbsolutePath();
                    owner.captureMode = "gallery";
                    owner.showReview();
                } else {
                    try {
                        Toast.makeText(owner.getActivity().getApplicationContext(), R.string.er_chosen_file_unable_to_read, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
