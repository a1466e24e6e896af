package com.bytedance.frameworks.baselib.network.http.cookie;

import c.aa;
import c.e;
import c.q;
import c.t;
import c.u;
import c.x;
import c.y;
import c.z;

import com.bytedance.common.util.Logger;
import com.bytedance.common.util.StringUtils;
import com.bytedance.net.client.Call;
import com.bytedance.net.client.HeaderPair;
import com.bytedance.net.client.NetworkRequest;
import com.bytedance.net.client.NetworkResponse;
import com.bytedance.net.body.RequestBodyData;
import com.bytedance.net.body.StringBody;
import com.bytedance.net.body.TypedBody;
import com.bytedance.frameworks.baselib.network.http.HttpClient;
import com.bytedance.frameworks.baselib.network.http.NetworkMonitor;
import com.bytedance.frameworks.baselib.network.http.RequestInfo;
import com.bytedance.frameworks.baselib.network.http.TimeoutConfig;
import com.bytedance.frameworks.baselib.network.http.util.NetworkUtils;
import com.bytedance.frameworks.baselib.network.http.error.HttpStatusException;
import com.google.a.a.a.a.a.a_2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/**
 * Singleton HttpClient. Each newCall builds an OkHttpCall that starts from clientHolder's shared
 * client and keeps its per-request result only in that call's own client field.
 */
public class SsOkHttp3Client implements HttpClient {
  private static final String TAG = "SsOkHttp3Client";
  /**
   * Volatile is needed for the double-checked locking in getInstance, so no thread can see the
   * reference before the constructor's writes.
   */
  private static volatile SsOkHttp3Client instance = null;
  private static ClientHolder clientHolder;

  /**
   * clientHolder is static but only assigned here. OkHttpCall reads it outside its try block, so
   * getInstance must have run before any call is created.
   */
  private SsOkHttp3Client() {
    clientHolder = new ClientHolder();
  }

  public static class OkHttpCall implements Call {
    u client = null;
    NetworkRequest request;
    e call;
    RequestInfo requestInfo = RequestInfo.create();
    long startTime = 0;
    aa responseBody = null;
    String logId = null;

    public OkHttpCall(NetworkRequest request) throws IOException {
      client = clientHolder.getClient();
      this.request = request;
      String url = this.request.getUrl();
      startTime = System.currentTimeMillis();
      requestInfo.requestStart = startTime;
      try {
        u.a_2 builder = client.x();
        // The streaming check comes first, so a streaming POST still follows redirects. Only a
        // non-streaming POST sets followRedirects to false.
        boolean followRedirects = true;

        // depend on request
        if (request.isStreaming()) {
          followRedirects = true;
        } else if ("GET".equals(request.getMethod().toUpperCase())) {
          followRedirects = true;
        } else if ("POST".equals(request.getMethod().toUpperCase())) {
          followRedirects = false;
        } else {
          followRedirects = true;
        }
        builder.a(followRedirects);

        // per-request timeouts
        TimeoutConfig timeoutConfig = null;

        // Extra info of any other type leaves requestInfo.timeoutConfig untouched.
        if (request.getExtraInfo() instanceof TimeoutConfig) {
          requestInfo.timeoutConfig = (TimeoutConfig) request.getExtraInfo();
          timeoutConfig = requestInfo.timeoutConfig;
        }

        // Only positive values override, and each one independently. Zero or negative keeps the
        // shared client's setting for that timeout.
        if (timeoutConfig != null && (timeoutConfig.connectTimeout > 0 || timeoutConfig.readTimeout > 0
            || timeoutConfig.writeTimeout > 0)) {
          if (timeoutConfig.connectTimeout > 0) {
            builder.a(timeoutConfig.connectTimeout, TimeUnit.MILLISECONDS);
          }

          if (timeoutConfig.writeTimeout > 0) {
            builder.c(timeoutConfig.writeTimeout, TimeUnit.MILLISECONDS);
          }

          if (timeoutConfig.readTimeout > 0) {
            builder.b(timeoutConfig.readTimeout, TimeUnit.MILLISECONDS);
          }
        }
        client = builder.a();

        x okRequest = buildRequest(
            new x.a_2().a(url).a(request.getMethod(), toRequestBody(request.getBody())),
            request.getHeaders());

        call = client.a(okRequest);

      } catch (Exception e) {
        // call may still be null here. Non-IO exceptions are rethrown as IOException with only
        // their message kept.
        onRequestFailed(url, startTime, requestInfo, logId, e, call);
        if (e instanceof IOException) {
          throw (IOException) e;
        } else {
          throw new IOException(e.getMessage());
        }
      }
    }

    /**
     * A null body stays null and is passed on as such to the request builder.
     */
    private static y toRequestBody(final RequestBodyData data) {
      if (data != null) {
        final t mediaType = t.a(data.mimeType());
        return new y() {
          @Override public t a() {
            return mediaType;
          }

          @Override public long b() {
            return data.length();
          }

          @Override public void a(d.d_2 sink) throws IOException {
            data.writeTo(sink.d());
          }
        };
      } else {
        return null;
      }
    }

    /**
     * Only a length of exactly zero yields a null body. Any other value gets a body whose stream
     * is opened lazily.
     */
    private static TypedBody toResponseBody(final aa body, final boolean gzip) {
      long length = body.b();

      return length == 0 ? null : new TypedBody() {
        @Override public String mimeType() {
          t type = body.a();
          return type == null ? null : type.toString();
        }

        @Override public InputStream openStream() throws IOException {
          InputStream inputStream = body.c();
          // Streaming bodies are decompressed while the caller reads. Non-streaming bodies are
          // handled in readResponseBody.
          if (gzip) {
            inputStream = new GZIPInputStream(inputStream);
            if (Logger.debug()) {
              Logger.v(TAG, "get gzip response for file download");
            }
          }
          return inputStream;
        }
      };

    }

    private static List<HeaderPair> parseHeaders(q headers) {
      int count = headers.a();
      List<HeaderPair> headerPairs = new ArrayList<>(count);

      for (int i = 0; i < count; i++) {
        headerPairs.add(new HeaderPair(headers.a(i), headers.b(i)));
      }

      return headerPairs;
    }


    @Override
    public NetworkResponse execute() throws IOException {
      NetworkResponse response = null;

      String url = request.getUrl();
      boolean success = true;
      try {
        // When call.c() is true, execute returns null instead of a response, so callers must
        // handle null.
        if (call != null && call.c()) {
          return null;
        }
        z okResponse = executeCall(client, call);
        requestInfo.responseBack = System.currentTimeMillis();
        if (call != null && call.d() != null) {
          requestInfo.callInfo = call.d().g();
        }

        logId = applyResponseInfo(okResponse, requestInfo);

        int status = okResponse.b();
        String contentType = okResponse.a("Content-Type");

        TypedBody body;
        if (request.isStreaming()) {
          String encoding = okResponse.a("Content-Encoding");
          // This match ignores case, while readResponseBody requires exactly "gzip".
          boolean gzip = encoding != null && "gzip".equalsIgnoreCase(encoding);
          body = toResponseBody(okResponse.f(), gzip);
        } else {
          byte[] bytes = readResponseBody(url, request.getMaxLength(), okResponse, startTime, requestInfo, logId);
          String responseStr = NetworkUtils.toResponseString(bytes, contentType);
          body = new StringBody(responseStr);
        }

        response = new NetworkResponse(
            url, status, okResponse.c(), parseHeaders(okResponse.e()), body);
        response.setExtraInfo(requestInfo);


      } catch (Exception e) {
        success = false;

        onRequestFailed(url, startTime, requestInfo, logId, e, call);

        if (e instanceof IOException) {
          throw (IOException) e;
        } else {
          throw new IOException(e.getMessage());
        }
      } finally {
        // A successful streaming response is left open because the caller still reads it through
        // openStream.
        if (!request.isStreaming() || !success) {
          closeBody(responseBody);
        }
      }

      return response;
    }

    @Override
    public void cancel() {
      if (call != null) {
        call.b();
      }
    }

    @Override
    public NetworkRequest request() {
      return request;
    }
  }

  @Override
  public Call newCall(NetworkRequest request) throws IOException {
    return new OkHttpCall(request);
  }

  public static SsOkHttp3Client getInstance() {
    if (instance == null) {
      synchronized (SsOkHttp3Client.class) {
        if (instance == null) {
          instance = new SsOkHttp3Client();
        }
      }
    }
    return instance;
  }

  private static String extractRemoteIp(Exception e) {
    String remoteIp = "";
    if (e == null) {
      return remoteIp;
    }

    try {
      // the message may carry the remote IP in front of a '|'
      String msg = e.getMessage();
      String[] arr = msg.split("\\|");
      if (arr != null && arr.length >= 2) {
        remoteIp = arr[0];
        if (Logger.debug()) {
          Logger.d(TAG, "getHostAddress remoteIp = " + remoteIp);
        }
      }
    } catch (Throwable t) {
      a_2.a(t);
    }

    return remoteIp;
  }

  private static void applyRemoteIp(String remoteIp, RequestInfo requestInfo) {
    // An empty IP or null info changes nothing.
    if (StringUtils.isEmpty(remoteIp) || requestInfo == null) {
      return;
    }

    try {
      if (Logger.debug()) {
        Logger.d(TAG, "getRequestInfo remoteIp = " + remoteIp);
      }
      requestInfo.remoteIp = remoteIp;
      if (requestInfo.timeoutConfig != null) {
        requestInfo.timeoutConfig.remoteIp = remoteIp;
      }
    } catch (Throwable t) {//ignore
    }
  }

  /**
   * Headers with an empty name or value are skipped. User-Agent gets its suffix only when the
   * monitor supplies a non-empty agent.
   */
  private static x buildRequest(x.a_2 builder, List<HeaderPair> headerPairs) {
    if (builder == null) {
      return null;
    }

    // Because gzip is requested, both read paths check Content-Encoding.
    builder.b("Accept-Encoding", "gzip");
    String userAgent = NetworkMonitor.getUserAgent();

    if (!StringUtils.isEmpty(userAgent)) {
      builder.a("User-Agent", userAgent + " okhttp/3.4.1.4");
    }

    if (headerPairs != null) {
      for (HeaderPair headerPair : headerPairs) {
        if (!StringUtils.isEmpty(headerPair.getName()) && !StringUtils.isEmpty(headerPair.getValue())) {
          builder.a(headerPair.getName(), headerPair.getValue());
        }
      }
    }

    return builder.a();
  }

  private static z executeCall(u client, e call) throws IOException {
    return client == null || call == null ? null : call.a();
  }

  private static String applyResponseInfo(z okResponse, RequestInfo requestInfo) {
    if (okResponse == null) {
      return null;
    }

    // The header value is applied first, and onRequestFailed only falls back to the exception
    // message while remoteIp is still empty.
    String remoteIp = okResponse.a("x-snssdk.remoteaddr");
    applyRemoteIp(remoteIp, requestInfo);

    if (requestInfo != null && requestInfo.timeoutConfig != null) {
      requestInfo.timeoutConfig.status = okResponse.b();
    }

    return okResponse.a("X-TT-LOGID");
  }

  private static void closeBody(aa body) {
    if (body != null) {
      NetworkUtils.closeQuietly(body);
    }
  }

  private static void onRequestFailed(String url, long startTime, RequestInfo requestInfo,
      String logId,
      Exception e, e call) {
    // With a null url or exception nothing is reported and the call is not cancelled.
    if (url == null || e == null) {
      return;
    }

    if (requestInfo != null && StringUtils.isEmpty(requestInfo.remoteIp)) {
      String remoteIp = extractRemoteIp(e);
      applyRemoteIp(remoteIp, requestInfo);
    }

    // startTime is set in the constructor, so elapsed includes request setup.
    long elapsed = System.currentTimeMillis() - startTime;
    requestInfo.requestEnd = System.currentTimeMillis();
    NetworkMonitor.onApiError(url, e, elapsed, requestInfo);
    NetworkMonitor.monitorApiError(elapsed, startTime, url, logId, requestInfo, e);

    if (call != null) {
      call.b();
    }
  }

  private static byte[] readResponseBody(String url, int maxLength, z okResponse,
      long startTime, RequestInfo requestInfo, String logId)
      throws IOException {
    if (okResponse == null) {
      return new byte[0];
    }

    int status = okResponse.b();

    aa responseBody = okResponse.f();


    // Only 200 counts as success. Every other status, including other 2xx, closes the body and
    // throws HttpStatusException. A 200 with no body returns an empty array and reports nothing.
    if (status == 200) {
      if (responseBody != null) {
        byte[] content = responseBody.e();
        // Taken before decompression and transform.
        requestInfo.contentRead = System.currentTimeMillis(); //读完包体的时间
        String encoding = okResponse.a("Content-Encoding");
        boolean gzip = "gzip".equals(encoding);

        if (gzip) {
          // Decompression is capped by maxLength. result may be longer than the count left in
          // length[0]. Only that many leading bytes are kept, e.g. a count of 3000 keeps bytes 0
          // to 2999.
          ByteArrayInputStream stream = new ByteArrayInputStream(content);
          int[] length = new int[]{0};

          byte[] result = NetworkUtils
              .readStream(gzip, maxLength, stream, length);
          stream.close();

          content = new byte[length[0]];
          System.arraycopy(result, 0, content, 0, length[0]);
        }

        if (NetworkUtils.needsTransform(okResponse.a("Content-Type"))) {
          // content is changed in place over its full length.
          NetworkUtils.transform(content, content.length);
        }

        long elapsed = System.currentTimeMillis() - startTime;
        requestInfo.requestEnd = System.currentTimeMillis();

        NetworkMonitor.onApiSuccess(url, elapsed, requestInfo);
        NetworkMonitor.monitorApiSuccess(elapsed, startTime, url, logId, requestInfo);

        return content;
      } else {
        return new byte[0];
      }

    } else {
      if (responseBody != null) {
        NetworkUtils.closeQuietly(responseBody);
      }

      String message = okResponse.c();
      throw new HttpStatusException(status, message);
    }
  }
}
