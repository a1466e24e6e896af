package com.bytedance.frameworks.baselib.network.http;

import java.util.Map;

/**
 * The app's network parameters: holds the hook the app registers (through com.bytedance.c.c_2)
 * and asks it for the common parameters.
 */
public class d_2 {
    private static volatile a_2<RequestInfo> hook;

    /**
     * The app's network hook.
     */
    public interface a_2<T> {
        // a request failed
        void a(String url, Throwable e, long requestCode, T requestInfo);

        // a request succeeded
        void a(String url, long requestCode, T requestInfo);

        // returns the URL with the common parameters added
        String a(String url, boolean isSslChanged);

        // the SDK tries to initialise
        void a();

        // puts the common parameters into the map
        void a(Map<String, String> params, boolean flag);
    }

    public static void setHook(a_2<RequestInfo> networkHook) {
        hook = networkHook;
    }

    public static a_2<RequestInfo> getHook() {
        return hook;
    }

    /**
     * Fills the common parameters into params through the hook.
     */
    public static void a(Map<String, String> params, boolean isApi) {
        a_2<RequestInfo> current = hook;
        if (current != null) {
            current.a(params, isApi);
        }
    }

    /**
     * Returns url with the common parameters added through the hook.
     */
    public static String addCommonParams(String url, boolean isSslChanged) {
        a_2<RequestInfo> current = hook;
        return current == null ? url : current.a(url, isSslChanged);
    }
}
