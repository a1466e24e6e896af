/*
 * HttpException that also records an HTTP status code, readable through getStatusCode; the message
 * is passed up unchanged.
 */
package com.bytedance.frameworks.baselib.network.http.error;

public class HttpStatusException extends HttpException {
    private final int statusCode;

    public HttpStatusException(int statusCode, String errorMessage) {
        super(errorMessage);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return this.statusCode;
    }
}
