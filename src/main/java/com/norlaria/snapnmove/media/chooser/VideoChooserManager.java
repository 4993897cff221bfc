/*
 * Overriding chosen makes every delivered file a ChosenVideo, and the adapter casts it back before
 * passing it on.
 */
package com.norlaria.snapnmove.media.chooser;

import android.app.Fragment;

/**
 * The ImageChooser for videos: hands a ChosenVideo to a VideoChooserListener.
 */
public class VideoChooserManager extends ImageChooser {

    public VideoChooserManager(Fragment fragment, int type) {
        this(fragment, type, "norlaria/videos", true);
    }

    public VideoChooserManager(Fragment fragment, int type, String folder, boolean createThumbnails) {
        super(fragment, type, folder, createThumbnails);
    }

    public void setVideoChooserListener(final VideoChooserListener videoListener) {
        // Overrides onImageChosen and onChooseFailed, and the default onFileChosen and
        // onChooserError forward to them, so either name reaches videoListener on the worker
        // thread.
        setChooserListener(new ChooserListener() {
            @Override
            public void onImageChosen(ChosenFile file) {
                videoListener.onFileChosen((ChosenVideo) file);
            }

            @Override
            public void onChooseFailed(String reason) {
                videoListener.onChooseError(reason);
            }
        });
    }

    @Override
    ChosenFile chosen(String path) {
        return new ChosenVideo(path);
    }
}
