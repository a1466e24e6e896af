// Plain stand-in for the applog SDK's device registration: replaces com.ss.android.common.device.DeviceInfo.
// init makes a device id and an install id once and keeps them in the app's preferences; nothing is sent
// anywhere, activity events are only logged.
package com.ss.android.common.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ss.android.common.AppConfig;

import java.util.UUID;

public final class DeviceInfo {
    private static final String TAG = "DeviceInfo";
    private static AppConfig config;
    private static String appName;
    private static int appId;
    private static String host;
    private static Options options;
    private static String deviceId;
    private static String installId;

    private DeviceInfo() {
    }

    public interface Options {
        boolean isDebugMode();

        boolean isLogEnabled();

        boolean isReportEnabled();
    }

    public static void setConfig(AppConfig appConfig) {
        config = appConfig;
    }

    public static AppConfig getConfig() {
        return config;
    }

    public static void setAppName(String name) {
        appName = name;
    }

    public static void setAppId(int id) {
        appId = id;
    }

    public static void setHost(String logHost) {
        host = logHost;
    }

    public static void setOptions(Options sdkOptions) {
        options = sdkOptions;
    }

    public static synchronized void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        deviceId = prefs.getString("device_id", null);
        installId = prefs.getString("install_id", null);
        if (deviceId == null || installId == null) {
            deviceId = String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
            installId = String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
            prefs.edit().putString("device_id", deviceId).putString("install_id", installId).apply();
        }
        if (options != null && options.isLogEnabled()) {
            Log.i(TAG, "init app=" + appName + " aid=" + appId + " host=" + host
                    + " device_id=" + deviceId + " install_id=" + installId);
        }
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getInstallId() {
        return installId;
    }

    public static void onActivityCreate(Context context) {
        Log.d(TAG, "onActivityCreate " + context.getClass().getSimpleName());
    }

    public static void onActivityPause(Context context) {
        Log.d(TAG, "onActivityPause " + context.getClass().getSimpleName());
    }

    public static void onActivityResume(Context context) {
        Log.d(TAG, "onActivityResume " + context.getClass().getSimpleName());
    }
}
