// Working replacement of the maker's network SDK (the request an HttpClient sends), written from its callers.
package com.bytedance.net.client;

import com.bytedance.net.body.RequestBodyData;

import java.util.List;

public class NetworkRequest {
    private final String method;
    private final String url;
    private final List<HeaderPair> headers;
    private final RequestBodyData body;
    private final int maxLength;
    private final Object extraInfo;

    /**
     * maxLength caps the read body in bytes; zero or less reads it all. extraInfo may be a
     * TimeoutConfig with per-request timeouts.
     */
    public NetworkRequest(String method, String url, List<HeaderPair> headers, RequestBodyData body,
            int maxLength, Object extraInfo) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.maxLength = maxLength;
        this.extraInfo = extraInfo;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public List<HeaderPair> getHeaders() {
        return headers;
    }

    public RequestBodyData getBody() {
        return body;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public Object getExtraInfo() {
        return extraInfo;
    }

    /**
     * No API here declares a streaming response.
     */
    public boolean isStreaming() {
        return false;
    }
}
