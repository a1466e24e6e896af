/*
 * Declares the single operation that turns a NetworkRequest into a Call, which may fail with an
 * IOException.
 */
package com.bytedance.frameworks.baselib.network.http;

import com.bytedance.net.client.Call;
import com.bytedance.net.client.NetworkRequest;

import java.io.IOException;

/**
 * Makes a Call for a NetworkRequest; SsOkHttp3Client is the implementation.
 */
public interface HttpClient {
    Call newCall(NetworkRequest request) throws IOException;
}
