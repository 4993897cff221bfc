package com.norlaria.snapnmove.media.chooser;

/**
 * A picked file, copied into the chooser's folder.
 */
public class ChosenFile {
    private final String filePath;

    public ChosenFile(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getPath() {
        return filePath;
    }
}
