// Working replacement of the maker's network SDK (the API factory), written from its callers.
package com.bytedance.c.d;

import com.bytedance.b.ApiCall;
import com.bytedance.b.b.Body;
import com.bytedance.b.b.ExtraInfo;
import com.bytedance.b.b.ForceNonCache;
import com.bytedance.b.b.GET;
import com.bytedance.b.b.HeaderList;
import com.bytedance.b.b.MaxLength;
import com.bytedance.b.b.POST;
import com.bytedance.b.b.RelativeUrl;
import com.bytedance.b.c.ByteArrayBody;
import com.bytedance.frameworks.baselib.network.http.NetworkParams;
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

public class ApiFactory {
    private static final Gson GSON = new Gson();

    /**
     * The base URL as create() takes it: without a trailing '/', since the API paths start with one.
     */
    public static String toBaseUrl(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Makes the API: each method call builds its request from the annotations and returns the
     * typed call for it.
     */
    public static <S> S create(final String baseUrl, Class<S> api) {
        return api.cast(Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api},
                (proxy, method, args) -> newCall(baseUrl, method, args)));
    }

    @SuppressWarnings("unchecked")
    private static ApiCall<Object> newCall(String baseUrl, Method method, Object[] args) {
        GET get = method.getAnnotation(GET.class);
        POST post = method.getAnnotation(POST.class);
        String httpMethod = post != null ? "POST" : "GET";
        String url = baseUrl + (post != null ? post.value() : get.value());
        List<HeaderPair> headers = new ArrayList<>();
        RequestBodyData body = null;
        Object extraInfo = null;
        int maxLength = -1;

        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof RelativeUrl) {
                    url += (String) args[i];
                } else if (annotation instanceof HeaderList && args[i] != null) {
                    headers.addAll((List<HeaderPair>) args[i]);
                } else if (annotation instanceof Body) {
                    body = args[i] instanceof RequestBodyData ? (RequestBodyData) args[i]
                            : new ByteArrayBody("application/json; charset=UTF-8",
                                    GSON.toJson(args[i]).getBytes(Charset.forName("UTF-8")));
                } else if (annotation instanceof ExtraInfo) {
                    extraInfo = args[i];
                } else if (annotation instanceof MaxLength) {
                    maxLength = (Integer) args[i];
                } else if (annotation instanceof ForceNonCache && (Boolean) args[i]) {
                    headers.add(new HeaderPair("Cache-Control", "no-cache"));
                }
            }
        }

        url = NetworkParams.addCommonParams(url, false);
        return new ApiCall<Object>(
                new NetworkRequest(httpMethod, url, headers, body, maxLength, extraInfo),
                ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0]);
    }
}
