/*
 * Returns the server base URL: the debug server prefix from camera settings when the debug-server
 * flag is set, otherwise the fixed production host.
 */
package com.ss.android.cherrycamera;

import android.content.Context;

import com.ss.android.cherrycamera.photo.CameraSettings;

public class ApiConfig {
    public static String getBaseUrl(final Context context) {
        CameraSettings appConfig = CameraSettings.from(context);
        return appConfig.isUseDebugServer() ?
                appConfig.getDebugServerPrefix() : "https://api.photoapp.example";
    }
}
