// Working replacement of the maker's network SDK (the response of a Call), written from its callers.
package com.bytedance.net.client;

import com.bytedance.net.body.TypedBody;

import java.util.List;

public class NetworkResponse {
    private final String url;
    private final int status;
    private final String reason;
    private final List<HeaderPair> headers;
    private final TypedBody body;
    private Object extraInfo;

    public NetworkResponse(String url, int status, String reason, List<HeaderPair> headers, TypedBody body) {
        this.url = url;
        this.status = status;
        this.reason = reason;
        this.headers = headers;
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    public TypedBody getBody() {
        return body;
    }

    public void setExtraInfo(Object extraInfo) {
        this.extraInfo = extraInfo;
    }
}
