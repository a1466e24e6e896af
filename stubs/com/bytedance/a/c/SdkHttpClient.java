// Working replacement of the maker's network SDK (the SDK's HTTP client base, which the app extends), written from its callers.
package com.bytedance.a.c;

import java.io.IOException;
import java.util.Map;

public abstract class SdkHttpClient {
    private static volatile SdkHttpClient client;

    /**
     * Registers the client the SDK sends its HTTP calls through.
     */
    public static void setHttpClient(SdkHttpClient httpClient) {
        client = httpClient;
    }

    /** GET: returns the body. */
    public abstract String get(String url, Map<String, String> headers, Options options) throws IOException;

    /** POST: returns the body. */
    public abstract String post(String url, byte[] body, Map<String, String> headers, Options options)
            throws SdkHttpException;

    /** Request options. */
    public static class Options {
        // force a non-cached response
        public boolean forceNonCache;
    }
}
