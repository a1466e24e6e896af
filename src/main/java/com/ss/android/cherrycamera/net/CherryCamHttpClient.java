/*
 * Adapts the SDK HTTP client onto RawHttpApi. Each call splits the full URL into a base part and a
 * relative part, creates a RawHttpApi bound to the base through ApiFactory, and sends the relative
 * part with the headers converted to a pair list. The raw body string is returned.
 */
package com.ss.android.cherrycamera.net;

import android.net.Uri;
import android.util.Pair;

import com.bytedance.a.c.SdkHttpClient;
import com.bytedance.b.c.ByteArrayBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CherryCamHttpClient extends SdkHttpClient {
    /**
     * Returns null rather than an empty list for null headers, and that null is passed on to the
     * request as is.
     */
    private static List<com.bytedance.net.client.HeaderPair> toPairList(Map<String, String> headers) {
        List<com.bytedance.net.client.HeaderPair> list;
        if (headers == null) {
            list = null;
        } else {
            list = new ArrayList<>();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                list.add(new com.bytedance.net.client.HeaderPair(header.getKey(), header.getValue()));
            }
        }
        return list;
    }

    // Splits a URL into its scheme://host[:port] part and its path?query part
    private static Pair<String, String> splitUrl(String url) {
        Uri uri = Uri.parse(url);
        StringBuilder sb = new StringBuilder();

        String scheme = uri.getScheme();
        String host = uri.getHost();
        int port = uri.getPort();
        if (host != null) {
            if (scheme != null) {
                sb.append(scheme);
                sb.append("://");
            }
            sb.append(host);
            if (port > 0) {
                sb.append(':');
                sb.append(port);
            }
        }
        String baseUrl = sb.toString();
        String path = uri.getPath();
        String query = uri.getQuery();
        String relativeUrl = query == null ? path : path + "?" + query;

        return new Pair<>(baseUrl, relativeUrl);
    }

    @Override
    public String get(String url, Map<String, String> headers, SdkHttpClient.Options options) throws
            IOException {
        // An IOException from execute reaches the caller as is; a null options object means the
        // cache is not forced off.
        Pair<String, String> urlPair = splitUrl(url);
        String baseUrl = urlPair.first;
        String relativeUrl = urlPair.second;

        RawHttpApi rawHttpApi = com.bytedance.c.d.ApiFactory.create(baseUrl, RawHttpApi.class);
        return rawHttpApi.request(-1,
                relativeUrl,
                toPairList(headers),
                options != null && options.forceNonCache).execute().body();
    }

    @Override
    public String post(String url, byte[] body, Map<String, String> headers, SdkHttpClient.Options options) throws
            com.bytedance.a.c.SdkHttpException {
        try {
            Pair<String, String> urlPair = splitUrl(url);
            String baseUrl = urlPair.first;
            String relativeUrl = urlPair.second;

            RawHttpApi rawHttpApi = com.bytedance.c.d.ApiFactory.create(baseUrl, RawHttpApi.class);
            String mediaType = null;
            if (headers != null) {
                // Content-Type is removed from the caller's header map and used as the body's
                // media type instead of being sent as a header, so the map passed in is changed;
                // without that header the media type is null.
                mediaType = headers.get("Content-Type");
                headers.remove("Content-Type");
            }
            return rawHttpApi.request(-1,
                    relativeUrl,
                    new ByteArrayBody(mediaType, body),
                    toPairList(headers),
                    options != null && options.forceNonCache).execute().body();
        } catch (Exception e) {
            // Every failure becomes the client exception. The code from getStatusCode() is kept only for this
            // network exception type; all others get 0.
            if (e instanceof com.bytedance.frameworks.baselib.network.http.error.HttpStatusException) {
                throw new com.bytedance.a.c.SdkHttpException(((com.bytedance.frameworks.baselib.network.http.error.HttpStatusException)e).getStatusCode(), e.getMessage());
            } else {
                throw new com.bytedance.a.c.SdkHttpException(0, e.getMessage());
            }
        }
    }
}
