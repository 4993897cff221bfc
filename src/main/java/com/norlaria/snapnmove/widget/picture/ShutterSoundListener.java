/*
 * Plays a system navigation sound effect when the camera shutter fires. PictureChooserView passes
 * it to takePicture as the shutter callback, and any failure to get the audio service or play the
 * sound is ignored.
 */
package com.norlaria.snapnmove.widget.picture;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;

class ShutterSoundListener implements Camera.ShutterCallback {
    final PictureChooserView owner;

    ShutterSoundListener(PictureChooserView view) {
        owner = view;
    }

    @Override
    public void onShutter() {
        try {
            AudioManager audio = (AudioManager) owner.host.getSystemService(Context.AUDIO_SERVICE);
            audio.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_RIGHT);
        } catch (Exception ignore) {
        }
    }
}
