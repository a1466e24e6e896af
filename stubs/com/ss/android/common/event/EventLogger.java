// Plain stand-in for the applog SDK's event logger: replaces com.ss.android.common.event.EventLogger;
// events are only written to logcat.
package com.ss.android.common.event;

import android.util.Log;

import org.json.JSONObject;

public final class EventLogger {
    private EventLogger() {
    }

    public static void onEvent(String eventId, JSONObject params) {
        Log.i("EventLogger", "onEvent " + eventId + " " + params);
    }
}
