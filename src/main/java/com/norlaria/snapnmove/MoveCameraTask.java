package com.norlaria.snapnmove;

import android.app.Fragment;
import android.hardware.Camera;
import android.os.AsyncTask;

import com.norlaria.snapnmove.additem.PictureFragment;

import java.util.List;

/**
 * Opens the back camera off the UI thread into MoveActivity.camera, records whether it has a
 * flash, and lets the picture screen attach it when that screen is on top.
 */
class MoveCameraTask extends AsyncTask<Void, Void, Camera> {

    final MoveActivity activity;

    MoveCameraTask(MoveActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Camera doInBackground(Void... params) {
        return MoveActivity.openCamera();
    }

    @Override
    protected void onPostExecute(Camera camera) {
        if (camera == null) {
            return;
        }
        activity.camera = camera;
        try {
            List<String> flashModes = camera.getParameters().getSupportedFlashModes();
            MoveActivity.hasFlash = flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_ON);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        Fragment f = activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        if (f instanceof PictureFragment) {
            ((PictureFragment) f).reloadCamera();
        }
    }
}
