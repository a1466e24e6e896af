/*
 * Each ClientHolder builds its own OkHttpClient when it is constructed, so requests share cookies
 * only when they share the holder. The cookie store lives in memory for the holder's lifetime.
 */
package com.bytedance.frameworks.baselib.network.http.cookie;

import java.net.CookieManager;

import okhttp3.OkHttpClient;

/**
 * Builds once the shared OkHttpClient that every OkHttpCall starts from, with CookieInterceptor
 * keeping cookies in a java.net.CookieManager.
 */
public class ClientHolder {
    private final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new CookieInterceptor(new CookieManager()))
            .build();

    public OkHttpClient getClient() {
        return client;
    }
}
