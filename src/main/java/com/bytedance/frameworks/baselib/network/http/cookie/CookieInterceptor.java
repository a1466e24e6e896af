/*
 * OkHttp interceptor that connects a java.net.CookieHandler to each call. Before the call
 * proceeds, it copies the request headers into a map of name to values, asks the handler for
 * cookies for the request URI, and sets the returned cookie headers on a rebuilt request. After
 * the response arrives, it passes the response headers to the handler's put so the handler can
 * store them. Both halves catch every Throwable, so a cookie failure never blocks the request or
 * loses the response; in that case the request goes out unmodified.
 */
package com.bytedance.frameworks.baselib.network.http.cookie;

import okhttp3.internal.platform.Platform;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class CookieInterceptor implements Interceptor {
    private final CookieHandler cookieHandler;

    public CookieInterceptor(CookieHandler handler) {
        this.cookieHandler = handler;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder requestBuilder;
        URI uri = request.url().uri();
        Map responseHeaderMap;

        try {
            // Each header name maps to all of its values, which is the map shape CookieHandler.get
            // and put take.
            HashMap requestHeaderMap = new HashMap();
            Headers requestHeaders = request.headers();
            if (requestHeaders != null) {
                Set names = requestHeaders.names();
                if (names != null) {
                    Iterator nameIterator = names.iterator();

                    while (nameIterator.hasNext()) {
                        String name = (String) nameIterator.next();
                        List values = requestHeaders.values(name);
                        requestHeaderMap.put(name, values);
                    }
                }
            }

            Map cookieMaps;
            try {
                cookieMaps = this.cookieHandler.get(uri, requestHeaderMap);
            } catch (IOException ex) {
                // The URI is resolved against "/..." so the logged text keeps the scheme and host
                // but drops the real path.
                Platform.get().log(Platform.WARN, "Loading cookies failed for " + uri.resolve("/..."), ex);
                cookieMaps = null;
            }

            // A null or empty result leaves the original request untouched, so no builder is
            // created.
            if (cookieMaps != null && cookieMaps.size() > 0) {
                requestBuilder = request.newBuilder();
                Iterator iterator = cookieMaps.entrySet().iterator();

                while (iterator.hasNext()) {
                    Entry cookieEntry = (Entry) iterator.next();
                    String key = (String) cookieEntry.getKey();
                    StringBuilder cookieBuilder = new StringBuilder();
                    // Only cookie headers are copied onto the request, joined with "; ".
                    if (("X-SS-Cookie".equalsIgnoreCase(key) || "Cookie".equalsIgnoreCase(key) || "Cookie2".equalsIgnoreCase(key)) && !((List) cookieEntry.getValue()).isEmpty()) {
                        // i counts the values joined so far, so the separator goes only between
                        // values: ["a=1", "b=2"] becomes "a=1; b=2".
                        int i = 0;
                        Iterator valueIterator = ((List) cookieEntry.getValue()).iterator();

                        while (valueIterator.hasNext()) {
                            String value = (String) valueIterator.next();
                            if (i > 0) {
                                cookieBuilder.append("; ");
                            }

                            cookieBuilder.append(value);
                            ++i;
                        }

                        // OkHttp's header() replaces any existing header of this name rather than
                        // adding a second one.
                        requestBuilder.header(key, cookieBuilder.toString());
                    }
                }

                request = requestBuilder.build();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // proceed sits outside the try blocks, so its IOException reaches the caller unchanged.
        Response response = chain.proceed(request);

        try {
            responseHeaderMap = new HashMap();
            Headers responseHeaders = response.headers();
            if (responseHeaders != null) {
                Set names = responseHeaders.names();
                if (names != null) {
                    Iterator nameIterator = names.iterator();

                    while (nameIterator.hasNext()) {
                        String name = (String) nameIterator.next();
                        List values = responseHeaders.values(name);
                        responseHeaderMap.put(name, values);
                    }
                }
            }

            try {
                // put receives the same URI that was used for loading cookies, together with every
                // response header, not just Set-Cookie.
                this.cookieHandler.put(uri, responseHeaderMap);
            } catch (IOException ex) {
                Platform.get().log(Platform.WARN, "Saving cookies failed for " + uri.resolve("/..."), ex);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return response;
    }
}
