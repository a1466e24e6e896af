/*
 * Forwards camera counting and opening by id to the multi-camera Camera API available from
 * GINGERBREAD.
 */
package com.ss.android.cherrycamera.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ModernCameraBackend implements CameraProvider.CameraBackend {
    @Override
    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public Camera openCamera(int id) {
        return Camera.open(id);
    }
}
