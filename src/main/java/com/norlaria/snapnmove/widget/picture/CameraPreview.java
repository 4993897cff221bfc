/*
 * Connects a given Camera to this SurfaceView: once the surface is created the camera draws its
 * preview onto it, and the preview stops when the surface is destroyed. The camera is neither
 * opened nor released here. Failures in either step are only logged.
 */
package com.norlaria.snapnmove.widget.picture;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera preview on this view's surface: started when the surface is made, stopped
 * when it goes away.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private final Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        // Registering in the constructor makes sure surfaceCreated is received for the first
        // surface.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.d("CameraPreview", "preview not started: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            camera.stopPreview();
        } catch (RuntimeException e) {
            Log.d("CameraPreview", "preview not stopped: " + e.getMessage());
        }
    }
}
