/*
 * Chooses once, in the constructor, how cameras are counted and opened: the id-based backend on
 * GINGERBREAD and later, the single-camera legacy backend before.
 */
package com.ss.android.cherrycamera.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

public class CameraProvider {
    private final CameraBackend backend;

    public CameraProvider(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            backend = new ModernCameraBackend();
        } else {
            backend = new LegacyCameraBackend(context);
        }
    }

    public int getCameraCount() {
        return backend.getCameraCount();
    }

    public Camera openCamera(int id) {
        return backend.openCamera(id);
    }

    /**
     * openCamera may throw; CameraLoader catches that in openCameraSafely.
     */
    public interface CameraBackend {
        int getCameraCount();

        Camera openCamera(int id);
    }
}
