// Working replacement of the maker's network SDK (the typed call that com.bytedance.c.d.ApiFactory makes for an API method), written from its callers.
package com.bytedance.b;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.frameworks.baselib.network.http.util.NetworkUtils;
import com.bytedance.frameworks.baselib.network.task.Prioritized;
import com.bytedance.frameworks.baselib.network.task.PriorityTask;
import com.bytedance.net.body.TypedBody;
import com.bytedance.net.client.NetworkRequest;
import com.bytedance.net.client.NetworkResponse;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

public class ApiCall<T> {
    private static final Gson GSON = new Gson();

    private final NetworkRequest request;
    private final Type responseType;

    public ApiCall(NetworkRequest request, Type responseType) {
        this.request = request;
        this.responseType = responseType;
    }

    /**
     * Sends the request through the app's HttpClient. A String type takes the body as it is;
     * any other type is parsed from the JSON body with Gson.
     */
    public ApiResponse<T> execute() throws IOException {
        NetworkResponse response = com.bytedance.frameworks.baselib.network.http.c.a.HttpClientConfig.getHttpClient()
                .newCall(request).execute();
        return new ApiResponse<T>(response.getStatus(), this.<T>convert(response.getBody()));
    }

    /**
     * Runs execute() as a PriorityTask through the TaskDispatcher and answers the callback on the main
     * thread.
     */
    public void enqueue(final ApiCallback<T> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new PriorityTask(request.getUrl(), Prioritized.Priority.NORMAL) {
            @Override
            public void run() {
                try {
                    final ApiResponse<T> response = ApiCall.this.execute();
                    mainHandler.post(() -> callback.onResponse(ApiCall.this, response));
                } catch (final Throwable throwable) {
                    mainHandler.post(() -> callback.onFailure(ApiCall.this, throwable));
                }
            }
        }.enqueue();
    }

    @SuppressWarnings("unchecked")
    private <R> R convert(TypedBody body) throws IOException {
        if (body == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = body.openStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        String text = NetworkUtils.toResponseString(out.toByteArray(), body.mimeType());
        return responseType == String.class ? (R) text : (R) GSON.fromJson(text, responseType);
    }
}
