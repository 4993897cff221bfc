package com.norlaria.snapnmove.media.chooser;

/**
 * Told the outcome of an ImageChooser. Callers implement one name of each pair; the other hands
 * on to it.
 */
public interface ChooserListener {
    default void onImageChosen(ChosenFile file) {
        onFileChosen(file);
    }

    default void onFileChosen(ChosenFile file) {
        onImageChosen(file);
    }

    default void onChooseFailed(String reason) {
        onChooserError(reason);
    }

    default void onChooserError(String reason) {
        onChooseFailed(reason);
    }
}
