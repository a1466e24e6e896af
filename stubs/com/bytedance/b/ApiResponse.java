// Working replacement of the maker's network SDK (the typed response of a call), written from its callers.
package com.bytedance.b;

public class ApiResponse<T> {
    private final int code;
    private final T body;

    public ApiResponse(int code, T body) {
        this.code = code;
        this.body = body;
    }

    /** The HTTP status code. */
    public int code() {
        return code;
    }

    /** Whether the status is 2xx. */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    /** The body turned into the API method's declared type. */
    public T body() {
        return body;
    }
}
