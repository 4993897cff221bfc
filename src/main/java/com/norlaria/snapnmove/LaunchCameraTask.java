package com.norlaria.snapnmove;

import android.app.Fragment;
import android.hardware.Camera;
import android.os.AsyncTask;

import com.norlaria.snapnmove.address.CaptureFragment;

import java.util.List;

/**
 * Opens the back camera off the UI thread, hands it to LaunchActivity, records its preview size
 * and whether it has a flash, and attaches the preview when the capture screen is on top.
 */
class LaunchCameraTask extends AsyncTask<Void, Void, Camera> {

    final LaunchActivity activity;

    LaunchCameraTask(LaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Camera doInBackground(Void... params) {
        return LaunchActivity.openCamera();
    }

    @Override
    protected void onPostExecute(Camera camera) {
        if (camera == null) {
            return;
        }
        activity.setCamera(camera);
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            LaunchActivity.previewWidth = size.width;
            LaunchActivity.previewHeight = size.height;
            List<String> flashModes = parameters.getSupportedFlashModes();
            LaunchActivity.hasFlash = flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_ON);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        Fragment f = activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        if (f instanceof CaptureFragment) {
            ((CaptureFragment) f).addCameraPreview();
        }
    }
}
