/*
 * Keeps one process-wide hook and routes common-parameter requests through it. setHook publishes
 * the hook through a volatile field, so other threads see it without locking. While no hook is
 * set, putCommonParams leaves the map untouched and addCommonParams returns the URL unchanged. The
 * hook's onApiSuccess and onApiError are driven by NetworkMonitor.
 */
package com.bytedance.frameworks.baselib.network.http;

import java.util.Map;

/**
 * The app's network parameters: holds the hook the app registers (through com.bytedance.c.NetworkSdk)
 * and asks it for the common parameters.
 */
public class NetworkParams {
    /**
     * Null until setHook runs; passing null to setHook turns all forwarding off again.
     */
    private static volatile Hook<RequestInfo> hook;

    /**
     * The app's network hook.
     */
    public interface Hook<T> {
        // a request failed
        void onApiError(String url, Throwable e, long requestCode, T requestInfo);

        // a request succeeded
        void onApiSuccess(String url, long requestCode, T requestInfo);

        // returns the URL with the common parameters added
        String addCommonParams(String url, boolean isSslChanged);

        // the SDK tries to initialise
        void onTryInit();

        // puts the common parameters into the map
        void putCommonParams(Map<String, String> params, boolean flag);
    }

    public static void setHook(Hook<RequestInfo> networkHook) {
        hook = networkHook;
    }

    public static Hook<RequestInfo> getHook() {
        return hook;
    }

    /**
     * Fills the common parameters into params through the hook.
     */
    public static void putCommonParams(Map<String, String> params, boolean isApi) {
        // Copied to a local so that a concurrent setHook cannot change the hook between the null
        // check and the call.
        Hook<RequestInfo> current = hook;
        if (current != null) {
            current.putCommonParams(params, isApi);
        }
    }

    /**
     * Returns url with the common parameters added through the hook.
     */
    public static String addCommonParams(String url, boolean isSslChanged) {
        Hook<RequestInfo> current = hook;
        // A null url passes straight through when no hook is set.
        return current == null ? url : current.addCommonParams(url, isSslChanged);
    }
}
