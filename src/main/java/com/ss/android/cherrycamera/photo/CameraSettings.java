/*
 * Wraps a private preferences file named "settings" that holds the camera id, the aspect ratio,
 * the debug switches and any boolean flag stored by key. Each getter supplies a fixed default when
 * its key is absent. Each setter writes with apply(), so a read made right after sees the new
 * value while the disk write happens later. from() builds a new wrapper on every call, but every
 * wrapper reads the same preferences file.
 */
package com.ss.android.cherrycamera.photo;

import android.content.Context;
import android.content.SharedPreferences;

public class CameraSettings {

    private final SharedPreferences preferences;

    /**
     * Key names for putFlag and getFlag; these fields are not final, so a reassignment changes the
     * key used from then on.
     */
    public static String BUBBLE_SCANNING_KEY = "bubble_scanning";

    public static String SCANNING_SHUTTER_KEY = "scanning_shutter";

    public static String SCANNING_GALLERY_KEY = "scanning_gallery";

    private CameraSettings(Context mContext) {
        preferences = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static CameraSettings from(Context context) {
        return new CameraSettings(context);
    }

    /**
     * Returns 1 until setCameraId has stored a value.
     */
    public int getCameraId() {
        return preferences.getInt("camera_id", 1);
    }

    public void setCameraId(int cameraId) {
        preferences.edit().putInt("camera_id", cameraId).apply();
    }

    public void putFlag(String flag, boolean value) {
        preferences.edit().putBoolean(flag, value).apply();
    }

    public void setDebug(boolean isDebug){
        preferences.edit().putBoolean("is_debug",isDebug).apply();
    }

    /**
     * Any key never stored reads as false, so a new flag starts switched off.
     */
    public boolean getFlag(String flag) {
        return preferences.getBoolean(flag, false);
    }

    /**
     * Returns 1 until setAspectRatio has stored a value.
     */
    public int getAspectRatio() {
        return preferences.getInt("aspect_ratio", 1);
    }

    public void setAspectRatio(int aspectRatio) {
        preferences.edit().putInt("aspect_ratio", aspectRatio).apply();
    }

    public void setDebugServerPrefix(String prefix){
        preferences.edit().putString("debug_server_prefix", prefix).apply();
    }

    public void setUseDebugServer(boolean useDebug){
        preferences.edit().putBoolean("use_debug_server",useDebug).apply();
    }

    public boolean isDebug() {
        return preferences.getBoolean("is_debug",false);
    }

    public String getDebugServerPrefix(){
        // Falls back to a fixed literal prefix when none has been stored.
        return preferences.getString("debug_server_prefix", "http://203.0.113.10:8837");
    }

    public boolean isUseDebugServer(){
        return preferences.getBoolean("use_debug_server",false);
    }

}
