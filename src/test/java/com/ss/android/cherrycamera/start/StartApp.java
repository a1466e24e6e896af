/*
 * Boots the app's launcher activity inside Robolectric as a device would, then draws its window
 * into a PNG. Before launch it registers a back and a front camera with ShadowCamera and grants
 * every permission the manifest requests, so no permission prompt appears. It also stops analytics
 * tracking and points CameraSettings at a local CherryCamServer. The activity class is taken from
 * the launch intent rather than named in code, so the run follows whatever the manifest declares.
 */
package com.ss.android.cherrycamera.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import cherrycam.server.CherryCamServer;
import com.appsflyer.AppsFlyerLib;
import com.ss.android.cherrycamera.photo.CameraSettings;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

/**
 * Starts the app as a phone would, with Robolectric as the host (not part of the test run):
 * mvn -B test -Dtest=StartApp. Saves the screen as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            // Both cameras report a 90-degree sensor orientation.
            info.orientation = 90;
            ShadowCamera.addCameraInfo(facing, info);
        }
        PackageManager pm = app.getPackageManager();
        // The granted set is read from the package's requested permissions, so it tracks the
        // manifest.
        shadowOf(app).grantPermissions(
                pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);

        // Keeps AppsFlyer from reaching its servers; the app's own calls go to the local server.
        AppsFlyerLib.getInstance().stopTracking(true, app);
        CherryCamServer server = CherryCamServer.start(0);
        CameraSettings.from(app).setUseDebugServer(true);
        CameraSettings.from(app).setDebugServerPrefix(server.getPrefix());

        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Runs what setup posted to the main looper so the window is laid out before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows the screen set by the
        // class qualifiers.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // Resolved against the working directory and printed as an absolute path so the file can
        // be found.
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png);
        server.stop();
    }
}
