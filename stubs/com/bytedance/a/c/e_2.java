// Working replacement of the maker's network SDK (the SDK's HTTP client base, which the app extends), written from its callers.
package com.bytedance.a.c;

import java.io.IOException;
import java.util.Map;

public abstract class e_2 {
    private static volatile e_2 client;

    /**
     * Registers the client the SDK sends its HTTP calls through.
     */
    public static void a(e_2 httpClient) {
        client = httpClient;
    }

    /** GET: returns the body. */
    public abstract String a(String url, Map<String, String> headers, a_2 options) throws IOException;

    /** POST: returns the body. */
    public abstract String a(String url, byte[] body, Map<String, String> headers, a_2 options)
            throws com.bytedance.a.c.a_2;

    /** Request options. */
    public static class a_2 {
        // force a non-cached response
        public boolean a;
    }
}
