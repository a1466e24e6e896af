package com.ss.android.cherrycamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ss.android.cherrycamera.ApiConfig;
import com.ss.android.cherrycamera.R;
import com.ss.android.cherrycamera.photo.CameraSettings;
import com.ss.android.common.device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void showsTheIdsTheAppStartMade() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertNotNull(DeviceInfo.getDeviceId());
        String info = activity.mInfoText.getText().toString();
        assertTrue(info, info.contains("Device id: " + DeviceInfo.getDeviceId() + "\n"));
        assertTrue(info, info.contains("Install id: " + DeviceInfo.getInstallId() + "\n"));
    }

    @Test
    public void saveWritesTheSettingsAndCloses() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        activity.mDebugButton.setChecked(true);
        activity.mUseDebugServer.setChecked(true);
        activity.mBaseUrlEdit.setText("http://127.0.0.1:8837");
        activity.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        CameraSettings settings = CameraSettings.from(activity);
        assertTrue(settings.isDebug());
        assertTrue(settings.isUseDebugServer());
        assertEquals("http://127.0.0.1:8837", ApiConfig.getBaseUrl(activity));
        assertTrue(activity.isFinishing());
    }
}
