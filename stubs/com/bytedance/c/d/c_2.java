// Working replacement of the maker's network SDK (the API factory), written from its callers.
package com.bytedance.c.d;

import com.bytedance.b.b.a_2;
import com.bytedance.b.b.ab;
import com.bytedance.b.b.b_2;
import com.bytedance.b.b.d_2;
import com.bytedance.b.b.h;
import com.bytedance.b.b.l;
import com.bytedance.b.b.n;
import com.bytedance.b.b.s;
import com.bytedance.net.body.RequestBodyData;
import com.bytedance.net.client.HeaderPair;
import com.bytedance.net.client.NetworkRequest;
import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class c_2 {
    private static final Gson GSON = new Gson();

    /**
     * The base URL as a() takes it: without a trailing '/', since the API paths start with one.
     */
    public static String c(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Makes the API: each method call builds its request from the annotations and returns the
     * typed call for it.
     */
    public static <S> S a(final String baseUrl, Class<S> api) {
        return api.cast(Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api},
                (proxy, method, args) -> newCall(baseUrl, method, args)));
    }

    @SuppressWarnings("unchecked")
    private static com.bytedance.b.b_2<Object> newCall(String baseUrl, Method method, Object[] args) {
        h get = method.getAnnotation(h.class);
        s post = method.getAnnotation(s.class);
        String httpMethod = post != null ? "POST" : "GET";
        String url = baseUrl + (post != null ? post.a() : get.a());
        List<HeaderPair> headers = new ArrayList<>();
        RequestBodyData body = null;
        Object extraInfo = null;
        int maxLength = -1;

        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof ab) {
                    url += (String) args[i];
                } else if (annotation instanceof l && args[i] != null) {
                    headers.addAll((List<HeaderPair>) args[i]);
                } else if (annotation instanceof b_2) {
                    body = args[i] instanceof RequestBodyData ? (RequestBodyData) args[i]
                            : new com.bytedance.b.c.d_2("application/json; charset=UTF-8",
                                    GSON.toJson(args[i]).getBytes(Charset.forName("UTF-8")));
                } else if (annotation instanceof d_2) {
                    extraInfo = args[i];
                } else if (annotation instanceof n) {
                    maxLength = (Integer) args[i];
                } else if (annotation instanceof a_2 && (Boolean) args[i]) {
                    headers.add(new HeaderPair("Cache-Control", "no-cache"));
                }
            }
        }

        url = com.bytedance.frameworks.baselib.network.http.d_2.addCommonParams(url, false);
        return new com.bytedance.b.b_2<Object>(
                new NetworkRequest(httpMethod, url, headers, body, maxLength, extraInfo),
                ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0]);
    }
}
