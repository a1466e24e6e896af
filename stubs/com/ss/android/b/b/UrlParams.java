// Plain stand-in for the applog SDK's URL helper: replaces com.ss.android.b.b.UrlParams (add common parameters
// to a URL). Appends the app's identity from AppConfig and the ids DeviceInfo made as query parameters.
package com.ss.android.b.b;

import android.net.Uri;

import com.ss.android.common.AppConfig;
import com.ss.android.common.device.DeviceInfo;

public final class UrlParams {
    private UrlParams() {
    }

    /** isSslChanged is accepted as the SDK's signature has it; the scheme is left as given. */
    public static String addCommonParams(String url, boolean isSslChanged) {
        AppConfig config = DeviceInfo.getConfig();
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (DeviceInfo.getDeviceId() != null) {
            builder.appendQueryParameter("device_id", DeviceInfo.getDeviceId());
            builder.appendQueryParameter("iid", DeviceInfo.getInstallId());
        }
        if (config != null) {
            builder.appendQueryParameter("aid", String.valueOf(config.getAppId()));
            builder.appendQueryParameter("app_name", config.getAppName());
            builder.appendQueryParameter("version_name", config.getVersionName());
            builder.appendQueryParameter("version_code", String.valueOf(config.getVersionCode()));
            builder.appendQueryParameter("channel", config.getChannel());
        }
        builder.appendQueryParameter("device_platform", "android");
        return builder.build().toString();
    }
}
