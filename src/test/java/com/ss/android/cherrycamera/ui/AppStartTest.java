/*
 * Checks that the application Robolectric creates from the manifest is CherryCamApplication. It
 * then checks that MainActivity, once set up, holds its shutter button and preview surface in the
 * fields the activity uses. Like StartApp, it stops analytics tracking and routes the app's
 * requests to a local CherryCamServer before the activity starts.
 */
package com.ss.android.cherrycamera.ui;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cherrycam.server.CherryCamServer;
import com.appsflyer.AppsFlyerLib;
import com.ss.android.cherrycamera.CherryCamApplication;
import com.ss.android.cherrycamera.R;
import com.ss.android.cherrycamera.photo.CameraSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsFromManifestAndMainActivityBindsItsViews() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CherryCamApplication);
        // Keeps AppsFlyer from reaching its servers; the app's own calls go to the local server.
        AppsFlyerLib.getInstance().stopTracking(true, app);
        CherryCamServer server = CherryCamServer.start(0);
        CameraSettings.from(app).setUseDebugServer(true);
        CameraSettings.from(app).setDebugServerPrefix(server.getPrefix());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // assertSame requires the fields to hold the very views in the inflated layout, not just
        // matching views.
        assertSame(activity.findViewById(R.id.shutter), activity.mShutterBtn);
        assertSame(activity.findViewById(R.id.preview_surface_view), activity.mSurfaceView);
        server.stop();
    }
}
