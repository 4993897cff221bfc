/*
 * Ends a recording when the recorder reports its maximum duration or file size: it marks the
 * recording stopped with source 'capture', stops and releases the recorder, relocks the camera,
 * turns flash off and switches the owner's fragment to the stopped state and its next screen.
 */
package com.norlaria.snapnmove.widget.picture;

import android.hardware.Camera;
import android.media.MediaRecorder;

class RecordInfoListener implements MediaRecorder.OnInfoListener {
    final VideoRecorderView owner;

    RecordInfoListener(VideoRecorderView owner) {
        this.owner = owner;
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Any other info code is ignored and the recording continues.
        if((what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) || (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED)) {
            //Stop recording
            owner.recording = false;
            VideoRecorderView.sourceMode = "capture";
            owner.mediaRecorder.stop();
            owner.releaseRecorder();
            owner.camera.lock();
            //reset flash
            owner.cameraParams = owner.camera.getParameters();
            owner.cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            owner.camera.setParameters(owner.cameraParams);
            //update display
            owner.mainScreen.setRecordingState("stop");
            owner.mainScreen.switchPreview(false, true);
        }//End of if
    }//End of onInfo
}
