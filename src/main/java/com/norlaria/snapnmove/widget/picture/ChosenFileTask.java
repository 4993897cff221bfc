package com.norlaria.snapnmove.widget.picture;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.media.chooser.ChosenVideo;
import com.norlaria.snapnmove.util.FileUtil;

import java.io.File;

/**
 * Handles a gallery result on the UI thread. Files over 200 MiB are deleted. Other files are moved
 * to the app's video folder under the next index name and marked "gallery". Paging is disabled only
 * when the moved file's review shows; the save and discard paths re-enable it.
 */
class ChosenFileTask implements Runnable {
    final VideoRecorderView owner;
    final ChosenVideo result;

    ChosenFileTask(VideoRecorderView owner,ChosenVideo result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        if (result != null) {
            try {
                VideoRecorderView.videoPath = result.getVideoFilePath();
                try {
                    //check out the video size
                    if (209715200 < (new File(VideoRecorderView.videoPath).length())) {
                        if (owner.progressBar != null) {
                            owner.progressBar.setVisibility(View.GONE);
                        }
                        //notify the user
                        FileUtil.deleteFile(VideoRecorderView.videoPath);
                        Toast.makeText(owner.context, R.string.er_chosen_file_size_exceeded, Toast.LENGTH_LONG).show();

                        return;
                    }
                    //rename the video with standard syntax
                    String fileName = "MVZ-VID_" + owner.mediaStore.nextFileIndex() + ".mp4";
                    File from = new File(VideoRecorderView.videoPath);
                    //video file
                    File videoFile = FileUtil.getVideoFile(fileName);
                    // renameTo returns false instead of throwing, for example across storage
                    // volumes. In that case videoPath keeps the chosen file's path and the preview
                    // is not switched.
                    if (from.renameTo(videoFile)) {
                        VideoRecorderView.videoPath = videoFile.getAbsolutePath();
                        VideoRecorderView.sourceMode = "gallery";
                        owner.mainScreen.disablePaging();
                        owner.mainScreen.switchPreview(false, false);
                    } else{
                        try {
                            Toast.makeText(owner.context, R.string.er_chosen_file_unable_to_read, Toast.LENGTH_SHORT).show();
                        } catch (Exception er) {
                        }
                    }
                } catch (Exception se) {
                    // The log codes tell the inner failure apart from the outer one.
                    Log.d("VIDEO_ERROR", "77");
                    if (owner.progressBar != null) {
                        owner.progressBar.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                Log.d("VIDEO_ERROR", "7");
                if (owner.progressBar != null) {
                    owner.progressBar.setVisibility(View.GONE);
                }
            }
        } else {
            if (owner.progressBar != null) {
                owner.progressBar.setVisibility(View.GONE);
            }
        }
    }
}
