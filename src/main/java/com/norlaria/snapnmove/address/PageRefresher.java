/*
 * Restarts both capture pages of the CaptureFragment: first the camera of the photo chooser, then
 * the preview of the video chooser.
 */
package com.norlaria.snapnmove.address;

class PageRefresher implements Runnable {
    final CaptureFragment fragment;

    PageRefresher(CaptureFragment captureFragment) {
        super();
        fragment = captureFragment;
    }

    @Override
    public void run() {
        fragment.photoChooser.startCamera();
        fragment.videoChooser.startPreview();
    }
}
