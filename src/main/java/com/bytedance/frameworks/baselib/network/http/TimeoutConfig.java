/*
 * A mutable holder that carries timeouts into a request and results back out; every field starts
 * at 0 or null.
 */
package com.bytedance.frameworks.baselib.network.http;

/**
 * Per-request timeouts in milliseconds, handed as a request's extra info. SsOkHttp3Client applies
 * the positive ones and writes back the remote IP and the HTTP status.
 */
public class TimeoutConfig {
    public int connectTimeout;
    public int readTimeout;
    public int writeTimeout;
    public String remoteIp;
    public int status;
}
