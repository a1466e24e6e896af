package com.ss.android.cherrycamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import cherrycam.server.CherryCamServer;

import com.appsflyer.AppsFlyerLib;
import com.ss.android.cherrycamera.R;
import com.ss.android.cherrycamera.camera.CameraLoader;
import com.ss.android.cherrycamera.photo.CameraSettings;
import com.ss.android.cherrycamera.photo.PhotoManager;
import com.ss.android.cherrycamera.util.DisplayUtils;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MainActivityTest {
    private CherryCamServer server;

    /** A camera whose shutter hands back a real JPEG (Robolectric's gives an empty array). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(200, 80, 40));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        server = CherryCamServer.start(0);
        CameraSettings settings = CameraSettings.from(app);
        settings.setUseDebugServer(true);
        settings.setDebugServerPrefix(server.getPrefix());
        AppsFlyerLib.getInstance().stopTracking(true, app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void addCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static CameraLoader loader(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "cameraManager");
    }

    /** Clicks, then lets time pass so animations end and ButterKnife's debounce re-arms. */
    private static void click(View view, long millis) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void previewStartsOnTheSavedCamera() {
        addCameras();
        MainActivity activity = launch();
        assertTrue(loader(activity).isPreviewing());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void aspectButtonCyclesAndLaysOutMasksAndSurface() {
        addCameras();
        MainActivity activity = launch();
        Point display = DisplayUtils.getDisplaySize(activity);
        ConstraintLayout.LayoutParams lp =
                (ConstraintLayout.LayoutParams) activity.mSurfaceParent.getLayoutParams();
        int topBar = lp.topMargin;
        assertEquals(display.x * 4 / 3, lp.height);

        click(activity.mAspectRatioView, 500); // 3:4 -> 9:16
        assertEquals(display.x * 16 / 9, activity.mSurfaceParent.getLayoutParams().height);
        assertEquals(display.y, activity.mBottomMask.getY(), 0.5f);
        assertTrue(activity.mBottomBar.isSelected());
        // The buttons wait for the first frame of the new size.
        assertFalse(activity.mShutterBtn.isEnabled());

        click(activity.mAspectRatioView, 500); // 9:16 -> 1:1: a square between the masks
        assertEquals(display.x * 4 / 3, activity.mSurfaceParent.getLayoutParams().height);
        float visibleTop = activity.mTopMask.getY() + display.y;
        assertEquals(display.x / 6 + topBar, visibleTop, 0.5f);
        assertEquals(display.x, activity.mBottomMask.getY() - visibleTop, 1f);

        click(activity.mAspectRatioView, 500); // 1:1 -> 3:4
        assertEquals(display.x * 4 / 3 + topBar, activity.mBottomMask.getY(), 0.5f);
        assertFalse(activity.mBottomBar.isSelected());
        Camera camera = ReflectionHelpers.getField(loader(activity), "camera");
        shadowOf(camera).invokePreviewCallback(new byte[16]);
        assertTrue(activity.mShutterBtn.isEnabled());
        assertEquals(View.GONE, activity.mBlurImage.getVisibility());
    }

    @Test
    public void switchCameraOpensTheNextCamera() {
        addCameras();
        MainActivity activity = launch();
        click(activity.mSwitchCamBtn, 10);
        assertEquals(0, loader(activity).getCameraId());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(loader(activity).isPreviewing());
    }

    @Test
    public void tapFocusesThere() {
        addCameras();
        MainActivity activity = launch();
        // The front camera lists no macro mode, as most front cameras do.
        Camera camera = ReflectionHelpers.getField(loader(activity), "camera");
        Camera.Parameters params = camera.getParameters();
        shadowOf(params).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_FIXED);
        camera.setParameters(params);
        long t = android.os.SystemClock.uptimeMillis();
        activity.mSurfaceParent.dispatchTouchEvent(
                MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300f, 500f, 0));
        activity.mSurfaceParent.dispatchTouchEvent(
                MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300f, 500f, 0));
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        assertEquals(1, camera.getParameters().getFocusAreas().size());
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera.getParameters().getFocusMode());
        assertEquals(View.VISIBLE, activity.mFocusIcon.getVisibility());
        // Centred on the tap point from the very first tap, once laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(300f, activity.mFocusIcon.getX() + activity.mFocusIcon.getWidth() / 2f, 1f);
        assertEquals(500f, activity.mFocusIcon.getY() + activity.mFocusIcon.getHeight() / 2f, 1f);
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void shutterSavesAPhotoThatTheGalleryButtonShows() throws Exception {
        addCameras();
        MainActivity activity = launch();
        PhotoManager photos = PhotoManager.getInstance();
        click(activity.mShutterBtn, 10);
        for (int i = 0; i < 400 && photos.isSaving(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertFalse(photos.isSaving());
        assertEquals(1, photos.getAllPhotos().size());
        assertTrue(new java.io.File(photos.getAllPhotos().get(0).path).isFile());
        assertEquals(View.VISIBLE, activity.mGalleryButton.getVisibility());

        click(activity.mGalleryButton, 10);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void shutterRefusesWithoutStorageOrWithAFullQueue() {
        addCameras();
        MainActivity activity = launch();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(activity.mShutterBtn, 10);
        assertEquals(activity.getString(R.string.sdcard_not_mounted), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ThreadPoolExecutor saver = ReflectionHelpers.getField(PhotoManager.getInstance(), "saveExecutor");
        CountDownLatch hold = new CountDownLatch(1);
        for (int i = 0; i < 7; i++) { // two running, five queued
            saver.execute(() -> {
                try {
                    hold.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        click(activity.mShutterBtn, 10);
        hold.countDown();
        assertEquals(activity.getString(R.string.too_many_tasks), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.mShutterBtn.isEnabled());
    }

    @Test
    public void withNoCameraThePromptOpensTheAppSettings() {
        MainActivity activity = launch();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE), 10);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void keySequenceOpensTheTestScreen() {
        addCameras();
        MainActivity activity = launch();
        int[] keys = {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN,
                KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP,
                KeyEvent.KEYCODE_BACK};
        for (int key : keys) {
            activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), started.getComponent().getClassName());
    }
}
