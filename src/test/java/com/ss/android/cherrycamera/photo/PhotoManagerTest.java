/*
 * Drives PhotoManager.savePhoto end to end. A synthetic camera JPEG with EXIF tags is turned,
 * mirrored for the front camera and cropped to the requested aspect. It is saved with its EXIF
 * kept and given effects from a local CherryCamServer, or from the built-in set when no server
 * answers. stored reads the row back so assertions see what was persisted. The last test covers
 * captures that fail to decode, write or queue, and checks that isSaving returns to false each
 * time.
 */
package com.ss.android.cherrycamera.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.support.media.ExifInterface;

import com.ss.android.cherrycamera.model.PhotoEntry;
import com.ss.android.cherrycamera.util.BitmapUtils;
import com.ss.android.cherrycamera.util.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import cherrycam.server.CherryCamServer;

/** PhotoManager's capture pipeline: save, fetch effects (server replacement or built-in), apply. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A 160x80 camera JPEG: red top-left, green bottom-left, blue right half; EXIF make, date, orientation 6. */
    private byte[] capture() throws Exception {
        // Layout: x 0-79 is red above y 40 and green below, and x 80-159 is blue. The tests trace
        // these three blocks through the turn, mirror and crop.
        Bitmap bitmap = Bitmap.createBitmap(160, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 80, 40, paint);
        paint.setColor(Color.GREEN);
        canvas.drawRect(0, 40, 80, 80, paint);
        File file = new File(context.getCacheDir(), "capture.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Cherry");
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2020:01:02 03:04:05");
        // Orientation 6 tells viewers to turn the image 90 degrees; the saved file is later
        // expected to report 0, since its pixels are turned instead.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // saveAttributes rewrites the file, so the bytes are read only after it.
        exif.saveAttributes();
        return Files.readAllBytes(file.toPath());
    }

    /** Saves a capture turned by 90 degrees and waits for the listener, as MainActivity does. */
    private PhotoEntry shoot(boolean front, int aspect) throws Exception {
        return shoot(front, aspect, capture());
    }

    private PhotoEntry shoot(boolean front, int aspect, byte[] jpeg) throws Exception {
        List<PhotoEntry> saved = new ArrayList<>();
        PhotoManager.CaptureData data = new PhotoManager.CaptureData();
        data.data = jpeg;
        // rotation 90 matches the EXIF orientation written by capture; the expected pixel layouts
        // assume a clockwise turn by this amount.
        data.rotation = 90;
        data.isFront = front;
        data.aspect = aspect;
        // A false return would mean the capture was refused before any work started.
        assertTrue(PhotoManager.getInstance().savePhoto(data, 80, 80, saved::add));
        // At most 30 seconds, idling the main looper so the listener can run; if it never fires,
        // saved.get(0) throws.
        for (long end = System.currentTimeMillis() + 30000; saved.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return saved.get(0);
    }

    private static void assertColor(int expected, Bitmap bitmap, int x, int y) {
        int actual = bitmap.getPixel(x, y);
        String message = String.format("pixel %d,%d = %08x", x, y, actual);
        // Each channel may differ by up to 59, enough for JPEG artefacts in flat blocks. A swap
        // such as red for green differs by 255 in two channels and still fails.
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 60
                && Math.abs(Color.green(expected) - Color.green(actual)) < 60
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 60);
    }

    /**
     * Returns null when no stored row has the entry's id, so a caller reading a field of the
     * result then throws.
     */
    private static PhotoEntry stored(PhotoEntry entry) {
        for (PhotoEntry photo : PhotoManager.getInstance().getAllPhotos()) {
            if (photo.id.equals(entry.id)) {
                return photo;
            }
        }
        return null;
    }

    /** Points the app at a server replacement that has stopped, so every fetch fails. */
    private void useAStoppedServer() {
        // Started only to get a prefix with a real port, then stopped at once, so requests to that
        // prefix fail.
        CherryCamServer server = CherryCamServer.start(0);
        server.stop();
        CameraSettings.from(context).setUseDebugServer(true);
        CameraSettings.from(context).setDebugServerPrefix(server.getPrefix());
    }

    @Test
    public void frontSquareCaptureIsRotatedMirroredCroppedAndGetsTheServersEffects() throws Exception {
        CherryCamServer server = CherryCamServer.start(0);
        try {
            CameraSettings.from(context).setUseDebugServer(true);
            CameraSettings.from(context).setDebugServerPrefix(server.getPrefix());
            // true selects the front camera, and aspect 3 yields the 80x80 square checked below.
            PhotoEntry entry = shoot(true, 3);

            // Turned 90 degrees clockwise to 80x160, mirrored, then the middle 80x80: red top-left, green top-right.
            Bitmap saved = BitmapFactory.decodeFile(entry.path);
            assertEquals(80, saved.getWidth());
            assertEquals(80, saved.getHeight());
            // Rows 0-39 of the crop come from rows 40-79 of the turned 80x160 image, still red and
            // green; rows 40-79 come from the blue half, so the sample at row 60 is blue.
            assertColor(Color.RED, saved, 20, 20);
            assertColor(Color.GREEN, saved, 60, 20);
            assertColor(Color.BLUE, saved, 40, 60);
            // Make and original date must survive the re-encode of the turned pixels.
            ExifInterface exif = new ExifInterface(entry.path);
            assertEquals("Cherry", exif.getAttribute(ExifInterface.TAG_MAKE));
            assertEquals("2020:01:02 03:04:05", exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
            // The pixels are already upright, so no viewer may turn them again.
            assertEquals(0, exif.getRotationDegrees());

            PhotoEntry row = stored(entry);
            assertNotNull(row.scene);
            assertNotNull(row.label);
            // The row must carry the server's scene and label and have server_scanned set once the
            // listener has run.
            assertTrue(row.server_scanned);
            // The original goes first, so the server's index moves up by one.
            assertEquals("0", row.getEffects().get(0).id);
            // The index must point past the original at slot 0 and stay inside the list.
            assertTrue(row.effect_index >= 1 && row.effect_index < row.getEffects().size());
            // Every lookup table in the server's effects must already be stored by the time the
            // listener runs.
            assertTrue(LookupTableHelper.findUnsavedLookupTables(row.getEffects()).isEmpty());
            // The export must sit at the path getExportFile gives for the row and keep the
            // 80-pixel width.
            assertEquals(PhotoManager.getInstance().getExportFile(row).getAbsolutePath(), row.export_path);
            assertEquals(80, BitmapFactory.decodeFile(row.export_path).getWidth());
        } finally {
            server.stop();
        }
    }

    @Test
    public void backCaptureFallsBackToBuiltInEffectsWhenTheServerIsDown() throws Exception {
        useAStoppedServer();
        // Back camera with aspect 0: no mirror and no crop, so the full turned size of 80x160 is
        // kept.
        PhotoEntry entry = shoot(false, 0);

        // Turned only: 80x160, red top-right, green top-left.
        Bitmap saved = BitmapFactory.decodeFile(entry.path);
        assertEquals(80, saved.getWidth());
        assertEquals(160, saved.getHeight());
        // Red stays in the right half (x 40-79) and green in the left, because only the turn
        // applies.
        assertColor(Color.RED, saved, 60, 40);
        assertColor(Color.GREEN, saved, 20, 40);

        PhotoEntry row = stored(entry);
        // With no server answer the scene stays null; the built-in set has 12 effects, and index 1
        // is expected to be Breeze.
        assertNull(row.scene);
        assertEquals(1, row.effect_index);
        assertEquals(12, row.getEffects().size());
        assertEquals("Breeze", row.getCurrentEffect().name);
        // Breeze's table is a built-in asset, so the export is rendered all the same.
        assertTrue(new File(row.export_path).exists());
    }

    @Test
    public void captureThatCannotBeSavedEndsWithoutAStoredPhoto() throws Exception {
        useAStoppedServer();
        PhotoManager photos = PhotoManager.getInstance();

        // Bytes that do not decode: nothing else starts, and the capture still ends.
        assertNull(shoot(false, 0, new byte[]{1, 2, 3}).path);
        // isSaving is checked after each failure, so a failed save must not leave it at true.
        assertFalse(photos.isSaving());

        // A folder that cannot be written: the effect fetch already waits for the file.
        File backup = StorageUtils.getBackupDirectory();
        // delete succeeds only while the folder is empty; otherwise createNewFile returns false
        // and the assertion stops the test.
        backup.delete();
        assertTrue(backup.createNewFile());
        assertNull(shoot(false, 0).path);
        assertFalse(photos.isSaving());
        // Neither failed capture may leave a stored row.
        assertTrue(photos.getAllPhotos().isEmpty());

        // A full disk: the JPEG is not written, and saying so.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // /dev/full accepts the open but fails every write for lack of space, so saveBitmap must
        // return false rather than throw.
        assertFalse(BitmapUtils.saveBitmap(bitmap, "/dev/full", 90));

        // A full queue refuses the capture, and it is not counted as saving.
        ThreadPoolExecutor saver = ReflectionHelpers.getField(photos, "saveExecutor");
        CountDownLatch hold = new CountDownLatch(1);
        Runnable waiting = () -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        };
        for (int i = 0; i < 7; i++) { // two running, five queued
            saver.execute(waiting);
            // Waits until each of the first two tasks is running, so the later ones go to the
            // queue instead of starting threads.
            while (i < 2 && saver.getActiveCount() <= i) {
                Thread.sleep(5);
            }
        }
        PhotoManager.CaptureData data = new PhotoManager.CaptureData();
        data.data = capture();
        // With both workers blocked on hold and the queue full, the capture is expected to be
        // refused, and savePhoto returns false.
        assertFalse(photos.savePhoto(data, 80, 80, entry -> { }));
        // Releasing the latch lets all seven blocked tasks finish.
        hold.countDown();
        assertFalse(photos.isSaving());
    }
}
