/*
 * A plain mutable record of one request's timing points and details; create() returns a fresh
 * instance with every time at 0 and every reference null.
 */
package com.bytedance.frameworks.baselib.network.http;

/**
 * Timings (System.currentTimeMillis) and details of one request, filled by SsOkHttp3Client and
 * handed to the app's hook through NetworkMonitor.
 */
public class RequestInfo {
    public long requestStart;
    public long responseBack;
    public long contentRead;
    public long requestEnd;
    public String callInfo;
    public String remoteIp;
    public TimeoutConfig timeoutConfig;

    public static RequestInfo create() {
        return new RequestInfo();
    }
}
