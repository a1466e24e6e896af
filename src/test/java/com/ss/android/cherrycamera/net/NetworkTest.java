/*
 * Robolectric tests that run the networking stack against a local HTTP server, started for each
 * test on a free port. startServer sends each path to a canned handler and points the app settings
 * at the server, so API calls land there; handlers record what they receive in seen for the
 * assertions. The tests cover JSON API calls and parsing, status errors, gzip bodies, cookies,
 * per-request read timeouts, delivery of async callbacks on the main thread, and priority ordering
 * in the task executor.
 */
package com.ss.android.cherrycamera.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.bytedance.b.ApiCall;
import com.bytedance.b.ApiCallback;
import com.bytedance.b.ApiResponse;
import com.bytedance.c.d.ApiFactory;
import com.bytedance.frameworks.baselib.network.http.TimeoutConfig;
import com.bytedance.frameworks.baselib.network.http.cookie.SsOkHttp3Client;
import com.bytedance.frameworks.baselib.network.http.error.HttpStatusException;
import com.bytedance.frameworks.baselib.network.task.Prioritized;
import com.bytedance.frameworks.baselib.network.task.PriorityExecutor;
import com.bytedance.frameworks.baselib.network.task.PriorityTask;
import com.bytedance.net.client.NetworkRequest;
import com.ss.android.cherrycamera.ApiConfig;
import com.ss.android.cherrycamera.model.GetAppStartResponse;
import com.ss.android.cherrycamera.model.GetEffectResponse;
import com.ss.android.cherrycamera.model.GetFilterRequestBody;
import com.ss.android.cherrycamera.model.ResponseData;
import com.ss.android.cherrycamera.photo.CameraSettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

/**
 * The Robolectric runner supplies the Android classes and a main looper that the async test drives
 * by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private HttpServer server;
    private String prefix;
    /**
     * Filled by the geteffect handler with the raw query string and request body of the last
     * request it received.
     */
    private final Map<String, String> seen = new HashMap<>();
    private Context context;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets the slow handler sleep without holding up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        // Records the query and body, then answers with an envelope of message, debug and data
        // that the getEffect test reads back.
        server.createContext("/cherrycam/geteffect/", ex -> {
            seen.put("query", ex.getRequestURI().getQuery());
            seen.put("body", new String(read(ex.getRequestBody()), StandardCharsets.UTF_8));
            reply(ex, 200, "{\"message\":\"ok\",\"debug\":\"dbg\",\"data\":{\"scene\":\"food\","
                    + "\"effect_index\":1,\"effects\":[{\"name\":\"Cream\"}]}}");
        });
        // The TBD value hi is what asyncCallAnswersOnMainThread expects to see.
        server.createContext("/cherrycam/appstart/", ex -> reply(ex, 200, "{\"data\":{\"TBD\":\"hi\"}}"));
        // Echoes the method and body as METHOD:body, so a GET with no body yields GET:.
        server.createContext("/echo", ex -> reply(ex, 200, ex.getRequestMethod() + ":"
                + new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)));
        server.createContext("/missing", ex -> reply(ex, 404, "no"));
        // Sends the compressed bytes with Content-Encoding gzip and their exact length, so the
        // client sees the plain text only if it decompresses.
        server.createContext("/gzip", ex -> {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write("unzipped".getBytes(StandardCharsets.UTF_8));
            }
            ex.getResponseHeaders().add("Content-Encoding", "gzip");
            ex.sendResponseHeaders(200, zipped.size());
            ex.getResponseBody().write(zipped.toByteArray());
            ex.close();
        });
        // Sleeps 2 s before answering, far longer than the 300 ms read timeout the timeout test
        // sets.
        server.createContext("/slow", ex -> {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ignored) {
            }
            reply(ex, 200, "late");
        });
        // Sets sid=42 on every response and echoes the incoming Cookie header; String.valueOf
        // turns a missing header into the text null, so only a second request can echo sid=42.
        server.createContext("/cookie", ex -> {
            ex.getResponseHeaders().add("Set-Cookie", "sid=42");
            reply(ex, 200, String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
        });
        server.start();
        // getAddress reports the port that was actually bound.
        prefix = "http://127.0.0.1:" + server.getAddress().getPort();
        context = RuntimeEnvironment.getApplication();
        // Switches the app settings to the debug server at this prefix before any API object is
        // built.
        CameraSettings settings = CameraSettings.from(context);
        settings.setUseDebugServer(true);
        settings.setDebugServerPrefix(prefix);
    }

    @After
    public void stopServer() {
        // Stops with no delay, so each test gets a fresh server.
        server.stop(0);
    }

    /**
     * Reads the stream to its end and leaves closing it to the caller.
     */
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The length must be sent before the body; closing the body stream in try-with-resources
     * completes the exchange.
     */
    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Builds a new API proxy on each call, from the base URL worked out from the current settings.
     */
    private CherryCamApi api() {
        return ApiFactory.create(ApiFactory.toBaseUrl(ApiConfig.getBaseUrl(context)), CherryCamApi.class);
    }

    @Test
    public void getEffectSendsJsonWithDebugFlagAndParsesResponseData() throws Exception {
        // With debug on, the query is expected to end in &debug=1, as checked below.
        CameraSettings.from(context).setDebug(true);
        // A 4x4 bitmap keeps the encoded image small; execute runs the call on the test thread, so
        // seen is filled once it returns.
        ApiResponse<ResponseData<GetEffectResponse>> response = api().getEffect(
                new GetFilterRequestBody(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)),
                new TimeoutConfig()).execute();

        assertTrue(response.isSuccessful());
        assertEquals("dbg", response.body().debug);
        assertEquals("food", response.body().data.scene);
        assertEquals("Cream", response.body().data.effects.get(0).name);
        // The query itself is the assertion message, so a failure shows what arrived.
        assertTrue(seen.get("query"), seen.get("query").endsWith("&debug=1"));
        // The body must be JSON that starts with the image object.
        assertTrue(seen.get("body").startsWith("{\"image\":{\"content\":"));
    }

    @Test
    public void httpClientReturnsBodiesAndTurnsNon200IntoItsException() throws Exception {
        CherryCamHttpClient client = new CherryCamHttpClient();
        Map<String, String> headers = Collections.singletonMap("Content-Type", "text/plain");
        // A null body and headers still make a plain GET, echoed as GET:.
        assertEquals("GET:", client.get(prefix + "/echo?x=1", null, null));
        assertEquals("POST:abc", client.post(prefix + "/echo", "abc".getBytes(StandardCharsets.UTF_8),
                new HashMap<>(headers), null));
        // A 404 from post must surface as SdkHttpException carrying the code.
        try {
            client.post(prefix + "/missing", new byte[1], new HashMap<>(headers), null);
            fail();
        } catch (com.bytedance.a.c.SdkHttpException e) {
            assertEquals(404, e.getCode());
        }
        // The same 404 from get must surface as HttpStatusException instead, so the two paths are
        // checked separately.
        try {
            client.get(prefix + "/missing", null, null);
            fail();
        } catch (HttpStatusException e) {
            assertEquals(404, e.getStatusCode());
        }
    }

    @Test
    public void okHttpClientGunzipsBody() throws Exception {
        RawHttpApi raw = ApiFactory.create(prefix, RawHttpApi.class);
        // body() equals the plain text only if the client honoured Content-Encoding.
        assertEquals("unzipped", raw.request(-1, "/gzip", null, false).execute().body());
    }

    @Test
    public void okHttpClientKeepsCookiesBetweenRequests() throws Exception {
        RawHttpApi raw = ApiFactory.create(prefix, RawHttpApi.class);
        // The first request stores sid=42 in the client's cookie store; the second must send it
        // back.
        raw.request(-1, "/cookie", null, false).execute();
        assertEquals("sid=42", raw.request(-1, "/cookie", null, false).execute().body());
    }

    @Test
    public void okHttpClientAppliesPerRequestReadTimeout() throws Exception {
        TimeoutConfig timeouts = new TimeoutConfig();
        // 300 ms is far below the 2 s the slow handler waits before replying.
        timeouts.readTimeout = 300;
        long start = System.currentTimeMillis();
        try {
            SsOkHttp3Client.getInstance().newCall(
                    new NetworkRequest("GET", prefix + "/slow", null, null, -1, timeouts)).execute();
            fail();
        } catch (SocketTimeoutException expected) {
            // Finishing in under 1.5 s shows that the per-request timeout, not the server's reply,
            // ended the call.
            assertTrue(System.currentTimeMillis() - start < 1500);
        }
    }

    @Test
    public void asyncCallAnswersOnMainThread() throws Exception {
        // The callback adds exactly one entry: either whether it ran on the main looper plus the
        // body value, or the failure text.
        final List<String> answers = new ArrayList<>();
        api().getAppStart().enqueue(new ApiCallback<ResponseData<GetAppStartResponse>>() {
            @Override
            public void onResponse(ApiCall<ResponseData<GetAppStartResponse>> call, ApiResponse<ResponseData<GetAppStartResponse>> r) {
                answers.add((Looper.myLooper() == Looper.getMainLooper()) + ":" + r.body().data.TBD);
            }

            @Override
            public void onFailure(ApiCall<ResponseData<GetAppStartResponse>> call, Throwable throwable) {
                answers.add(throwable.toString());
            }
        });
        // Polls for up to 5 s, idling the main looper each round so a callback posted there gets
        // to run.
        for (long end = System.currentTimeMillis() + 5000; answers.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one answer is expected, delivered on the main thread with the value hi.
        assertEquals(Collections.singletonList("true:hi"), answers);
    }

    @Test
    public void higherPriorityTaskRunsFirst() throws Exception {
        final List<String> order = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(3);
        // The queue is filled before the executor starts, so all three tasks are waiting together
        // and only the queue's ordering decides who runs first.
        java.util.concurrent.PriorityBlockingQueue<Prioritized> queue = new java.util.concurrent.PriorityBlockingQueue<>();
        for (Prioritized.Priority priority : new Prioritized.Priority[]{
                Prioritized.Priority.LOW, Prioritized.Priority.HIGH, Prioritized.Priority.NORMAL}) {
            // Each task is named after its priority and gets its queue position as its sequence:
            // LOW 0, HIGH 1, NORMAL 2.
            queue.add(new PriorityTask(priority.name(), priority) {
                @Override
                public void run() {
                    order.add(getName());
                    done.countDown();
                }
            }.setSequence(queue.size()));
        }
        // A single executor runs the tasks one at a time, so the order they finish is the order
        // they were taken.
        new PriorityExecutor(queue, "1", "test").start();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // HIGH must come first even though LOW was queued first and has the lowest sequence.
        assertEquals(java.util.Arrays.asList("HIGH", "NORMAL", "LOW"), order);
    }
}
