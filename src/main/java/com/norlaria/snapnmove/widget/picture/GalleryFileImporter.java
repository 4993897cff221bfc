/*
 * Moves a file picked from the gallery into the app's photo store and opens the approval preview
 * for it. PictureChooserView.onFileChosen posts it to the UI thread. On success it sets the
 * owner's filePath and source, which the save button later reads, and calls
 * captureHost.switchPreview. A null file does nothing, a failed move shows a toast, and an
 * exception only prints its stack trace.
 */
package com.norlaria.snapnmove.widget.picture;

import android.util.Log;
import android.widget.Toast;

import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.media.chooser.ChosenFile;
import com.norlaria.snapnmove.util.FileUtil;

import java.io.File;

class GalleryFileImporter implements Runnable {
    final PictureChooserView owner;
    final ChosenFile chosenFile;

    GalleryFileImporter(PictureChooserView view, ChosenFile chosenFile) {
        owner = view;
        this.chosenFile = chosenFile;
    }

    @Override
    public void run() {
        Log.d("chooser_log_", "0007");
        if (chosenFile != null) {
            Log.d("chooser_log_", "0008");
            try {
                Log.d("chooser_log_", "00081");
                // The name uses the store's next index and quantity 1, e.g. index "7" gives
                // "MVZ-IMG_7_1.jpg"; the save step renames the file with the chosen quantity.
                String fileName = "MVZ-IMG_" + owner.store.nextFileIndex() + "_1.jpg";
                Log.d("chooser_log_", "00082");
                File sourceFile = new File(chosenFile.getPath());
                File destinationFile = FileUtil.getPhotoFile(fileName, null);
                Log.d("chooser_log_", "00083");
                // renameTo returns false instead of throwing when the move can't be done, so that
                // case falls through to the toast below.
                if (sourceFile.renameTo(destinationFile)) {
                    Log.d("chooser_log_", "00084");
                    owner.filePath = destinationFile.getAbsolutePath();
                    owner.source = "gallery";
                    // Paging stays disabled while the picture is pending; save and close re-enable it.
                    owner.captureHost.disablePaging();
                    owner.captureHost.switchPreview(false, false);
                    Log.d("chooser_log_", "00085");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                Toast.makeText(owner.context, R.string.er_chosen_file_unable_to_read, Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {
            }
        }
    }
}
