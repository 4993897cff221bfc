package com.norlaria.snapnmove.address;

class PageRefresher implements Runnable {
    final CaptureFragment fragment;

    PageRefresher(CaptureFragment capturefragment) {
        super();
        fragment = capturefragment;
    }

    @Override
    public void run() {
        // Restarts the photo preview first, then the video preview.
        fragment.photoChooser.startCamera();
        fragment.videoChooser.startPreview();
    }
}
