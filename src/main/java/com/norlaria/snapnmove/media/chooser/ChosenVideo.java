/*
 * The ChosenFile that VideoChooserManager creates, so its listener's cast to ChosenVideo succeeds.
 */
package com.norlaria.snapnmove.media.chooser;

public class ChosenVideo extends ChosenFile {

    public ChosenVideo(String filePath) {
        super(filePath);
    }

    public String getVideoFilePath() {
        return getFilePath();
    }
}
