// Plain stand-in for the applog SDK's app-identity interface: replaces com.ss.android.common.AppConfig
// (CherryCamApplication answers it; Analytics and the URL helper read it).
package com.ss.android.common;

import android.content.Context;

public interface AppConfig {
    Context getContext();

    String getAppName();

    String getVersionName();

    String getChannel();

    int getVersionCode();

    String getTelephonyDeviceId();

    int getUpdateVersionCode();

    int getPackageVersionCode();

    int getAppId();

    String j();

    String l();

    String m();

    String n();

    long k();
}
