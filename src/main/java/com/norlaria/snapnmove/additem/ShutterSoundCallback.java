/*
 * Plays a system navigation sound effect as shutter feedback when the camera fires. Any failure,
 * such as a missing activity or audio service, is ignored.
 */
package com.norlaria.snapnmove.additem;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;

class ShutterSoundCallback implements Camera.ShutterCallback {
    final PictureFragment owner;

    ShutterSoundCallback(PictureFragment owner){
        this.owner = owner;
    }

    @Override
    public void onShutter() {
        try {
            AudioManager manager = (AudioManager) owner.getActivity().getSystemService(Context.AUDIO_SERVICE);
            manager.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_RIGHT);
        } catch (Exception e) {
        }
    }
}
