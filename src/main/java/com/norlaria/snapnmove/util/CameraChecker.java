/*
 * Answers whether the device has a camera by querying PackageManager features.
 */
package com.norlaria.snapnmove.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class CameraChecker {

    /** True when the device has any camera. */
    public Boolean isCameraAvailable(Context context) {
        PackageManager pm = context.getPackageManager();
        // FEATURE_CAMERA covers only a back-facing camera; FEATURE_CAMERA_ANY also counts front or
        // external ones.
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
                || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
