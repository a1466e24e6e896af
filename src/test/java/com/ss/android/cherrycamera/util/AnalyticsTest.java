package com.ss.android.cherrycamera.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void logEventReachesBothLoggers() {
        Analytics.logEvent("cherrycam_test_event", "launch_from", "AnalyticsTest");
        assertTrue(logged("EventLogger", "cherrycam_test_event"));
        assertTrue(logged("EventLogger", "AnalyticsTest"));
        assertTrue(logged("FirebaseAnalytics", "cherrycam_test_event"));
        assertTrue(logged("FirebaseAnalytics", "AnalyticsTest"));
    }
}
