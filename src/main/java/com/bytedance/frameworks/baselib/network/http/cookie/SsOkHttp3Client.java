/*
 * Adapts OkHttp to the framework's HttpClient and Call interfaces. newCall builds an OkHttpCall,
 * whose constructor derives a per-request OkHttpClient from the shared base client, sets the
 * redirect policy and any positive timeouts, and builds the OkHttp request with default and caller
 * headers. execute then runs the call synchronously, records timing, remote IP and status in the
 * RequestInfo, and wraps the body either as a lazy stream or as a fully read string. Failures in
 * either phase go through onRequestFailed, which reports to NetworkMonitor and cancels the call,
 * and are rethrown as IOException. The static clientHolder is assigned only by the private
 * constructor, so getInstance must have run before any OkHttpCall is built.
 */
package com.bytedance.frameworks.baselib.network.http.cookie;

import okhttp3.ResponseBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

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

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

public class SsOkHttp3Client implements HttpClient {
  private static final String TAG = "SsOkHttp3Client";
  /**
   * Volatile so the double-checked locking in getInstance never publishes a partly constructed
   * instance.
   */
  private static volatile SsOkHttp3Client instance = null;
  /**
   * Static so the nested OkHttpCall can reach the base client without an outer instance.
   */
  private static ClientHolder clientHolder;

  private SsOkHttp3Client() {
    clientHolder = new ClientHolder();
  }

  public static class OkHttpCall implements Call {
    OkHttpClient client = null;
    NetworkRequest request;
    okhttp3.Call call;
    /**
     * Collects timestamps, the timeout config, remote IP and status for this request, and is
     * attached to the response as its extra info.
     */
    RequestInfo requestInfo = RequestInfo.create();
    long startTime = 0;
    /**
     * Kept as a field so the finally block in execute can close it after either success or
     * failure.
     */
    ResponseBody responseBody = null;
    /**
     * Stays null until a response arrives, so constructor failures are reported without a log id.
     */
    String logId = null;

    public OkHttpCall(NetworkRequest request) throws IOException {
      client = clientHolder.getClient();
      this.request = request;
      String url = this.request.getUrl();
      startTime = System.currentTimeMillis();
      requestInfo.requestStart = startTime;
      try {
        // newBuilder shares the base client's pools and settings, so the changes below affect only
        // this request's client.
        OkHttpClient.Builder builder = client.newBuilder();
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
        builder.followRedirects(followRedirects);

        // per-request timeouts
        TimeoutConfig timeoutConfig = null;

        // Any other kind of extra info is ignored; the config is stored on requestInfo so later
        // steps can write the status and remote IP into it.
        if (request.getExtraInfo() instanceof TimeoutConfig) {
          requestInfo.timeoutConfig = (TimeoutConfig) request.getExtraInfo();
          timeoutConfig = requestInfo.timeoutConfig;
        }

        // Zero or negative values keep the base client's timeouts, e.g. connect 5000 with read 0
        // overrides only the connect timeout.
        if (timeoutConfig != null && (timeoutConfig.connectTimeout > 0 || timeoutConfig.readTimeout > 0
            || timeoutConfig.writeTimeout > 0)) {
          if (timeoutConfig.connectTimeout > 0) {
            builder.connectTimeout(timeoutConfig.connectTimeout, TimeUnit.MILLISECONDS);
          }

          if (timeoutConfig.writeTimeout > 0) {
            builder.writeTimeout(timeoutConfig.writeTimeout, TimeUnit.MILLISECONDS);
          }

          if (timeoutConfig.readTimeout > 0) {
            builder.readTimeout(timeoutConfig.readTimeout, TimeUnit.MILLISECONDS);
          }
        }
        client = builder.build();

        Request okRequest = buildRequest(
            new Request.Builder().url(url).method(request.getMethod(), toRequestBody(request.getBody())),
            request.getHeaders());

        call = client.newCall(okRequest);

      } catch (Exception e) {
        // No response exists yet, so the failure is reported with a null log id; non-IO exceptions
        // are rewrapped keeping only their message.
        onRequestFailed(url, startTime, requestInfo, logId, e, call);
        if (e instanceof IOException) {
          throw (IOException) e;
        } else {
          throw new IOException(e.getMessage());
        }
      }
    }

    /**
     * The returned body streams the data when OkHttp writes the request, not here; a null input
     * gives a null body.
     */
    private static RequestBody toRequestBody(final RequestBodyData data) {
      if (data != null) {
        final MediaType mediaType = MediaType.parse(data.mimeType());
        return new RequestBody() {
          @Override public MediaType contentType() {
            return mediaType;
          }

          @Override public long contentLength() {
            return data.length();
          }

          @Override public void writeTo(okio.BufferedSink sink) throws IOException {
            data.writeTo(sink.outputStream());
          }
        };
      } else {
        return null;
      }
    }

    /**
     * Returns null only when the content length is exactly 0; an unknown length of -1 still yields
     * a body.
     */
    private static TypedBody toResponseBody(final ResponseBody body, final boolean gzip) {
      long length = body.contentLength();

      return length == 0 ? null : new TypedBody() {
        @Override public String mimeType() {
          MediaType type = body.contentType();
          return type == null ? null : type.toString();
        }

        // Decompression is done here because setting Accept-Encoding manually stops OkHttp from
        // decompressing gzip transparently.
        @Override public InputStream openStream() throws IOException {
          InputStream inputStream = body.byteStream();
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

    /**
     * Keeps header order and repeated names, one pair per header line.
     */
    private static List<HeaderPair> parseHeaders(Headers headers) {
      int count = headers.size();
      List<HeaderPair> headerPairs = new ArrayList<>(count);

      for (int i = 0; i < count; i++) {
        headerPairs.add(new HeaderPair(headers.name(i), headers.value(i)));
      }

      return headerPairs;
    }


    /**
     * Returns null for an already cancelled call; otherwise a response whose body is a live stream
     * for streaming requests or an already read string.
     */
    @Override
    public NetworkResponse execute() throws IOException {
      NetworkResponse response = null;

      String url = request.getUrl();
      boolean success = true;
      try {
        // When call.isCanceled() is true, execute returns null instead of a response, so callers must
        // handle null.
        if (call != null && call.isCanceled()) {
          return null;
        }
        Response okResponse = executeCall(client, call);
        responseBody = okResponse.body();
        // Marks when the headers arrived, before any of the body is read.
        requestInfo.responseBack = System.currentTimeMillis();
        if (call != null && call.request() != null) {
          requestInfo.callInfo = call.request().toString();
        }

        // The log id is captured first so both the success and the failure reports below can
        // include it.
        logId = applyResponseInfo(okResponse, requestInfo);

        int status = okResponse.code();
        String contentType = okResponse.header("Content-Type");

        TypedBody body;
        if (request.isStreaming()) {
          String encoding = okResponse.header("Content-Encoding");
          boolean gzip = encoding != null && "gzip".equalsIgnoreCase(encoding);
          body = toResponseBody(okResponse.body(), gzip);
        } else {
          // A status other than 200 throws HttpStatusException here, which the catch below reports
          // and rethrows.
          byte[] bytes = readResponseBody(url, request.getMaxLength(), okResponse, startTime, requestInfo, logId);
          body = new StringBody(NetworkUtils.toResponseString(bytes, contentType));
        }

        response = new NetworkResponse(
            url, status, okResponse.message(), parseHeaders(okResponse.headers()), body);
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
        // A successful streaming response leaves the body open for the caller to read; every other
        // outcome closes it here.
        if (!request.isStreaming() || !success) {
          closeBody(responseBody);
        }
      }

      return response;
    }

    @Override
    public void cancel() {
      if (call != null) {
        call.cancel();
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

  /**
   * Double-checked locking builds the singleton at most once, which in turn creates the shared
   * client holder.
   */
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
      String[] arr = e.getMessage().split("\\|");
      if (arr != null && arr.length >= 2) {
        remoteIp = arr[0];
        if (Logger.debug()) {
          Logger.d(TAG, "getHostAddress remoteIp = " + remoteIp);
        }
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }

    return remoteIp;
  }

  /**
   * Writes the IP to both requestInfo and its timeout config so a caller holding only the config
   * also sees it.
   */
  private static void applyRemoteIp(String remoteIp, RequestInfo requestInfo) {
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

  private static Request buildRequest(Request.Builder builder, List<HeaderPair> headerPairs) {
    if (builder == null) {
      return null;
    }

    // header replaces any earlier value; caller headers added below use addHeader and can add
    // another Accept-Encoding line.
    builder.header("Accept-Encoding", "gzip");
    String userAgent = NetworkMonitor.getUserAgent();

    if (!StringUtils.isEmpty(userAgent)) {
      // A client suffix is appended to the monitor's user agent; when that user agent is empty, no
      // User-Agent is added here.
      builder.addHeader("User-Agent", userAgent + " okhttp/3.4.1.4");
    }

    if (headerPairs != null) {
      for (HeaderPair headerPair : headerPairs) {
        // Pairs with an empty name or value are skipped; repeated names are kept because addHeader
        // appends.
        if (!StringUtils.isEmpty(headerPair.getName()) && !StringUtils.isEmpty(headerPair.getValue())) {
          builder.addHeader(headerPair.getName(), headerPair.getValue());
        }
      }
    }

    return builder.build();
  }

  private static Response executeCall(OkHttpClient client, okhttp3.Call call) throws IOException {
    return client == null || call == null ? null : call.execute();
  }

  /**
   * Stores the remote IP from a response header and the status code, and returns the log-id header
   * value.
   */
  private static String applyResponseInfo(Response okResponse, RequestInfo requestInfo) {
    if (okResponse == null) {
      return null;
    }

    String remoteIp = okResponse.header("x-snssdk.remoteaddr");
    applyRemoteIp(remoteIp, requestInfo);

    if (requestInfo != null && requestInfo.timeoutConfig != null) {
      requestInfo.timeoutConfig.status = okResponse.code();
    }

    return okResponse.header("X-TT-LOGID");
  }

  private static void closeBody(ResponseBody body) {
    if (body != null) {
      NetworkUtils.closeQuietly(body);
    }
  }

  /**
   * Reports a failure once, with elapsed time measured from the call's start time.
   */
  private static void onRequestFailed(String url, long startTime, RequestInfo requestInfo,
      String logId,
      Exception e, okhttp3.Call call) {
    if (url == null || e == null) {
      return;
    }

    // The IP parsed from the exception is used only if a response header has not already supplied
    // one.
    if (requestInfo != null && StringUtils.isEmpty(requestInfo.remoteIp)) {
      applyRemoteIp(extractRemoteIp(e), requestInfo);
    }

    long elapsed = System.currentTimeMillis() - startTime;
    requestInfo.requestEnd = System.currentTimeMillis();
    NetworkMonitor.onApiError(url, e, elapsed, requestInfo);
    NetworkMonitor.monitorApiError(elapsed, startTime, url, logId, requestInfo, e);

    // Cancelling releases the connection of a call that failed partway through.
    if (call != null) {
      call.cancel();
    }
  }

  /**
   * Only status 200 counts as success; e.g. 204 or 302 closes the body and throws
   * HttpStatusException.
   */
  private static byte[] readResponseBody(String url, int maxLength, Response okResponse,
      long startTime, RequestInfo requestInfo, String logId)
      throws IOException {
    if (okResponse == null) {
      return new byte[0];
    }

    int status = okResponse.code();

    ResponseBody responseBody = okResponse.body();


    if (status == HttpURLConnection.HTTP_OK) {
      if (responseBody != null) {
        // The whole body is read into memory before any decoding.
        byte[] content = responseBody.bytes();
        requestInfo.contentRead = System.currentTimeMillis(); //读完包体的时间
        String encoding = okResponse.header("Content-Encoding");
        boolean gzip = "gzip".equals(encoding);

        // readStream decompresses with maxLength as a limit and reports the bytes written through
        // length[0]; the copy trims the result buffer to exactly that size.
        if (gzip) {
          ByteArrayInputStream stream = new ByteArrayInputStream(content);
          int[] length = new int[]{0};

          byte[] result = NetworkUtils
              .readStream(gzip, maxLength, stream, length);
          stream.close();

          content = new byte[length[0]];
          System.arraycopy(result, 0, content, 0, length[0]);
        }

        // transform rewrites the content array in place for content types that need it.
        if (NetworkUtils.needsTransform(okResponse.header("Content-Type"))) {
          NetworkUtils.transform(content, content.length);
        }

        long elapsed = System.currentTimeMillis() - startTime;
        requestInfo.requestEnd = System.currentTimeMillis();

        NetworkMonitor.onApiSuccess(url, elapsed, requestInfo);
        NetworkMonitor.monitorApiSuccess(elapsed, startTime, url, logId, requestInfo);

        return content;
      } else {
        // A 200 response with no body returns an empty array and skips the success report.
        return new byte[0];
      }

    } else {
      if (responseBody != null) {
        NetworkUtils.closeQuietly(responseBody);
      }

      throw new HttpStatusException(status, okResponse.message());
    }
  }
}
