/*
 * Checks whether a front-facing camera can really be opened and configured. If it can't, it shows
 * a blocking dialog that leads the user to this app's system settings page.
 */
package com.ss.android.cherrycamera.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.ss.android.cherrycamera.R;

public class PermissionUtils {

    /**
     * Only the first front-facing camera found is tried, whether or not it opens. The result is
     * true only if that camera opened and accepted its own parameters back, and a device with no
     * front camera reports false.
     */
    public static boolean isCameraAvailable() {
        Camera frontCamera = null;
        boolean frontCameraAvailable = true;

        //loop through and get the ID of the facing camera
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numCameras = Camera.getNumberOfCameras();

        //get front facing camera
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);

            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                //open front facing cam
                try {
                    // Camera.open throws when the camera is busy or access is denied; the error is
                    // logged and frontCamera stays null.
                    frontCamera = Camera.open(i);
                } catch(Exception e) {
                    Log.e("PermissionUtils", "Camera failed to open: " + e.getLocalizedMessage());
                }
                break;
            }
        }

        //did error check/device has front facing cam
        if(frontCamera != null) {
            try {
                // Writing the current parameters back tests that the opened camera accepts
                // commands.
                frontCamera.setParameters(frontCamera.getParameters());
            } catch (Exception e) {
                frontCameraAvailable = false;
            }
        } else {
            frontCameraAvailable = false;
        }

        if(frontCamera != null) {
            // Released whenever it was opened, so this check does not keep holding the camera.
            frontCamera.release();
        }

        return frontCameraAvailable;
    }

    /**
     * 是否没有相机了, 没有则弹窗引导用户去应用设置页
     */
    public static boolean promptIfNoCamera(final Context context) {
        // Returns true only when the dialog was shown. A null context or a usable camera returns
        // false without any UI.
        if (context != null) {
            final boolean hasCamera = isCameraAvailable();
            Log.d("PermissionUtils", "hasCamera=" + hasCamera);
            if (!hasCamera) {
                // The dialog can't be cancelled, so its button is the only way to close it. The
                // button first tries to open the app details screen for this package, then
                // dismisses the dialog.
                new AlertDialog.Builder(context)
                        .setTitle(R.string.camera_title)
                        .setMessage(context.getString(R.string.camera_message, context.getString(R.string.app_name)))
                        .setPositiveButton(R.string.go_setting, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Uri packageURI = Uri.parse("package:" + context.getApplicationInfo().packageName);
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .show();
                return true;
            }
        }
        return false;
    }

}
