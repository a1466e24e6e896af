/*
 * Picks the HttpClient from a type code kept in a volatile field, so a type set on one thread is
 * seen by callers on others.
 */
package com.bytedance.frameworks.baselib.network.http.c.a;

import com.bytedance.frameworks.baselib.network.http.HttpClient;
import com.bytedance.frameworks.baselib.network.http.cookie.SsOkHttp3Client;

/**
 * The HTTP client type the app chose in onCreate; 3 is the OkHttp 3 client, SsOkHttp3Client.
 */
public class HttpClientConfig {
    public static final int OKHTTP3 = 3;
    /**
     * Starts at 0, so getHttpClient throws until setClientType(OKHTTP3) has run.
     */
    private static volatile int clientType;

    public static void setClientType(int type) {
        clientType = type;
    }

    /**
     * The client the call layer sends requests through.
     */
    public static HttpClient getHttpClient() {
        // Any other type, including the unset 0, is refused with IllegalStateException; there is
        // no fallback client.
        if (clientType != OKHTTP3) {
            throw new IllegalStateException("no HTTP client for type " + clientType);
        }
        return SsOkHttp3Client.getInstance();
    }
}
