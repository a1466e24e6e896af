package com.bytedance.frameworks.baselib.network.http;

import com.bytedance.common.util.Logger;

/**
 * Reports each API result to the hook that the app registered in d_2, and logs it.
 */
public class NetworkMonitor {
    private static final String TAG = "NetworkMonitor";

    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }

    public static void onApiSuccess(String url, long elapsed, RequestInfo requestInfo) {
        d_2.a_2<RequestInfo> hook = d_2.getHook();
        if (hook != null) {
            hook.a(url, elapsed, requestInfo);
        }
    }

    public static void onApiError(String url, Throwable e, long elapsed, RequestInfo requestInfo) {
        d_2.a_2<RequestInfo> hook = d_2.getHook();
        if (hook != null) {
            hook.a(url, e, elapsed, requestInfo);
        }
    }

    public static void monitorApiSuccess(long elapsed, long startTime, String url, String logId,
            RequestInfo requestInfo) {
        if (Logger.debug()) {
            Logger.d(TAG, "api success " + url + " in " + elapsed + " ms, logId=" + logId
                    + ", remoteIp=" + requestInfo.remoteIp);
        }
    }

    public static void monitorApiError(long elapsed, long startTime, String url, String logId,
            RequestInfo requestInfo, Throwable e) {
        Logger.w(TAG, "api error " + url + " after " + elapsed + " ms, logId=" + logId
                + ", remoteIp=" + requestInfo.remoteIp + ": " + e);
    }
}
