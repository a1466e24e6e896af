/*
 * Static helpers that hand each request outcome to the hook held by NetworkParams and write it to
 * the log. onApiSuccess and onApiError do nothing while no hook is registered. monitorApiSuccess
 * logs only when Logger.debug() is true, while monitorApiError always logs a warning.
 */
package com.bytedance.frameworks.baselib.network.http;

import com.bytedance.common.util.Logger;

/**
 * Reports each API result to the hook that the app registered in NetworkParams, and logs it.
 */
public class NetworkMonitor {
    private static final String TAG = "NetworkMonitor";

    /**
     * Reads the JVM system property http.agent, so the result is null when that property is unset.
     */
    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }

    public static void onApiSuccess(String url, long elapsed, RequestInfo requestInfo) {
        // The hook is read once into a local, so the null check and the call always use the same
        // hook.
        NetworkParams.Hook<RequestInfo> hook = NetworkParams.getHook();
        if (hook != null) {
            hook.onApiSuccess(url, elapsed, requestInfo);
        }
    }

    public static void onApiError(String url, Throwable e, long elapsed, RequestInfo requestInfo) {
        NetworkParams.Hook<RequestInfo> hook = NetworkParams.getHook();
        if (hook != null) {
            hook.onApiError(url, e, elapsed, requestInfo);
        }
    }

    public static void monitorApiSuccess(long elapsed, long startTime, String url, String logId,
            RequestInfo requestInfo) {
        if (Logger.debug()) {
            // requestInfo is dereferenced here, so a caller must pass a non-null RequestInfo
            // whenever debug logging is on.
            Logger.d(TAG, "api success " + url + " in " + elapsed + " ms, logId=" + logId
                    + ", remoteIp=" + requestInfo.remoteIp);
        }
    }

    public static void monitorApiError(long elapsed, long startTime, String url, String logId,
            RequestInfo requestInfo, Throwable e) {
        // Runs on every error, so a null requestInfo would throw here as well.
        Logger.w(TAG, "api error " + url + " after " + elapsed + " ms, logId=" + logId
                + ", remoteIp=" + requestInfo.remoteIp + ": " + e);
    }
}
