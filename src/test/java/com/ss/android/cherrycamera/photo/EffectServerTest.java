/*
 * Runs the capture path against a local CherryCamServer. It checks that the effects the app
 * receives follow the picture's pixels and that the server refuses a body that is not an image.
 * Before each test a server starts on a free port and CameraSettings is switched to the debug
 * server at its prefix, so the app's requests reach it; after each test the server stops. shoot
 * hands a synthetic JPEG to PhotoManager.savePhoto and pumps the main looper until the save
 * listener has run.
 */
package com.ss.android.cherrycamera.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.util.Base64;

import com.bytedance.c.d.ApiFactory;
import com.bytedance.frameworks.baselib.network.http.TimeoutConfig;
import com.bytedance.frameworks.baselib.network.http.error.HttpStatusException;
import com.ss.android.cherrycamera.ApiConfig;
import com.ss.android.cherrycamera.model.GetFilterRequestBody;
import com.ss.android.cherrycamera.model.PhotoEntry;
import com.ss.android.cherrycamera.net.CherryCamApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import cherrycam.server.CherryCamServer;

/** The app's effect step against the server replacement (cherrycam.server.CherryCamServer). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectServerTest {
    private CherryCamServer server;
    private Context context;

    @Before
    public void pointAppAtServer() {
        // Port 0 lets the server pick a free port; getPrefix then carries the real one into the
        // settings.
        server = CherryCamServer.start(0);
        context = RuntimeEnvironment.getApplication();
        CameraSettings settings = CameraSettings.from(context);
        // Both settings are set before any capture, so the base URL the app builds points at this
        // server.
        settings.setUseDebugServer(true);
        settings.setDebugServerPrefix(server.getPrefix());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A camera JPEG: the upper 60% in one colour, the rest in another. */
    private static byte[] jpeg(int upper, int lower) {
        // 320x240 with the split at row 144, which is 60% of 240: the upper colour covers 320 by
        // 144 pixels and the lower one the remaining 96 rows.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(lower);
        Paint paint = new Paint();
        paint.setColor(upper);
        canvas.drawRect(0, 0, 320, 144, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Saves a capture through PhotoManager and waits until its effect step has been applied. */
    private static PhotoEntry shoot(byte[] jpeg) throws InterruptedException {
        List<PhotoEntry> saved = new ArrayList<>();
        PhotoManager.CaptureData capture = new PhotoManager.CaptureData();
        capture.data = jpeg;
        // A true return means the capture was accepted; the listener adds the finished entry to
        // saved.
        assertTrue(PhotoManager.getInstance().savePhoto(capture, 320, 240, saved::add));
        // Polls for up to 30 seconds, idling the main looper each round so posted work, including
        // the listener, can run. On timeout saved.get(0) throws instead of returning a half-done
        // entry.
        for (long end = System.currentTimeMillis() + 30000; saved.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return saved.get(0);
    }

    @Test
    public void differentPicturesGetTheEffectsOfTheirOwnPixels() throws Exception {
        // Debug is switched on before shooting so debug_msg can be checked for the server's label
        // response below.
        CameraSettings.from(context).setDebug(true);
        // A blue upper part over green is expected to be read as sky; an orange upper part over
        // near-black as sunset.
        PhotoEntry sky = shoot(jpeg(Color.rgb(90, 150, 230), Color.rgb(60, 160, 60)));
        PhotoEntry sunset = shoot(jpeg(Color.rgb(240, 120, 40), Color.rgb(20, 10, 30)));

        assertEquals("sky", sky.scene);
        assertEquals("Azure", sky.getCurrentEffect().name);
        assertEquals("sunset", sunset.scene);
        assertEquals("Amber", sunset.getCurrentEffect().name);
        assertTrue(sky.debug_msg, sky.debug_msg.contains("{\"description\":\"Sky\""));
    }

    @Test
    public void undecodableImageIsRefusedSoTheAppFallsBack() throws Exception {
        // The 8x8 bitmap only builds a well-formed body; its image content is then replaced with
        // Base64 of plain text, so the server receives bytes that do not decode as a JPEG.
        GetFilterRequestBody body = new GetFilterRequestBody(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        body.image.content = Base64.encodeToString("no jpeg".getBytes("UTF-8"), Base64.DEFAULT);
        // The API is called directly rather than through PhotoManager so the HTTP status itself
        // can be asserted.
        CherryCamApi api = ApiFactory.create(ApiFactory.toBaseUrl(ApiConfig.getBaseUrl(context)), CherryCamApi.class);
        try {
            api.getEffect(body, new TimeoutConfig()).execute();
            // Reaching fail means the server answered with success, which this test rejects.
            fail();
        } catch (HttpStatusException e) {
            // PhotoManager.fetchFilterFromServer turns this into "error_..." and applies its default effects.
            assertEquals(400, e.getStatusCode());
        }
    }
}
