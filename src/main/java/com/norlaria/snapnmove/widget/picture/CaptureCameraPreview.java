package com.norlaria.snapnmove.widget.picture;

import android.content.Context;
import android.hardware.Camera;

/**
 * The capture screen's preview; its surface also serves as the MediaRecorder's preview display.
 */
public class CaptureCameraPreview extends CameraPreview {

    public CaptureCameraPreview(Context context, Camera camera) {
        super(context, camera);
    }
}
