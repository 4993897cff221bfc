/*
 * Video counterpart of ChooserListener, adapted to it by
 * VideoChooserManager.setVideoChooserListener.
 */
package com.norlaria.snapnmove.media.chooser;

public interface VideoChooserListener {
    void onFileChosen(ChosenVideo video);

    void onChooseError(String reason);
}
