/*
 * Serves devices with one camera: the count is 1 when the system reports the camera feature,
 * otherwise 0.
 */
package com.ss.android.cherrycamera.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

public class LegacyCameraBackend implements CameraProvider.CameraBackend {
    private final Context context;

    public LegacyCameraBackend(Context context) {
        this.context = context;
    }

    private boolean hasCameraFeature() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    @Override
    public int getCameraCount() {
        return hasCameraFeature() ? 1 : 0;
    }

    @Override
    public Camera openCamera(int id) {
        // The id is ignored; this opens the default camera.
        return Camera.open();
    }
}
