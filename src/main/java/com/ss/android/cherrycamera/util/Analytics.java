/*
 * Sends each analytics event to two sinks, the event SDK behind EventLogger and Firebase
 * Analytics, by turning the same parameters into a JSONObject for one and a Bundle for the other.
 * initialize sets up both sinks and must run before any logEvent call, because the Firebase side
 * reads a static instance that only initFirebase assigns. Each public logEvent overload calls the
 * SDK logger first and then Firebase. Each nested logger passes its single-pair overload on to its
 * map or JSON overload.
 */
package com.ss.android.cherrycamera.util;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ss.android.common.AppConfig;
import com.ss.android.common.device.DeviceInfo;
import com.ss.android.common.event.EventLogger;

public class Analytics {

    /**
     * umengChannel is passed on as the SDK app name and aid as its app id.
     */
    public static void initialize(Context context, String umengChannel, int aid, AppConfig cfg) {
        FirebaseLogger.initFirebase(context);
        SdkLogger.initSdk(context, umengChannel, aid, cfg);
    }

    /**
     * 一次只能记录一个参数
     * 若要记录多个参数, 请参考另一个 logEvent 函数
     *
     * @param eventId, 事件名
     * @param key,     属性名
     * @param value,   属性值
     */
    public static void logEvent(String eventId, String key, String value) {
        SdkLogger.logEvent(eventId, key, value);
        FirebaseLogger.logEvent(eventId, key, value);
    }

    public static void logEvent(String eventId, Map<String, Object> event){
        SdkLogger.logEvent(eventId, event);
        FirebaseLogger.logEvent(eventId, event);
    }

    static class SdkLogger {
        static void initSdk(Context context, String appName, int appKey, AppConfig cfg) {
            // Every setter runs before DeviceInfo.init. The Options object reports debug mode off,
            // with logging and reporting on.
            DeviceInfo.setConfig(cfg);
            DeviceInfo.setAppName(appName);
            DeviceInfo.setAppId(appKey);
            DeviceInfo.setHost("log.sdk.example");
            DeviceInfo.setOptions(new DeviceInfo.Options() {
                @Override
                public boolean isDebugMode() {
                    return false;
                }

                @Override
                public boolean isLogEnabled() {
                    return true;
                }

                @Override
                public boolean isReportEnabled() {
                    return true;
                }
            });
            DeviceInfo.init(context);
        }

        static void logEvent(String eventId, String key, String value) {
            JSONObject object = new JSONObject();
            try {
                // JSONObject.put throws only for a null key or a non-finite number; the exception
                // is printed and the event is still sent without that pair.
                object.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            logEvent(eventId, object);
        }

        /**
         * A null map is not skipped: it yields an event with no parameters on this side.
         */
        static void logEvent(String eventId, Map<String, Object> event) {
            JSONObject object = new JSONObject();
            if (event != null) {
                Iterator<String> it = event.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    Object value = event.get(key);
                    try {
                        // A pair that JSONObject rejects is dropped, and the remaining pairs are
                        // still copied.
                        object.put(key, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            logEvent(eventId, object);
        }

        static void logEvent(String eventId, JSONObject object) {
            EventLogger.onEvent(eventId, object);
        }
    }

    static class FirebaseLogger{
        /**
         * Only initFirebase sets this, so Firebase logging depends on Analytics.initialize having
         * run first.
         */
        private static FirebaseAnalytics firebaseAnalytics;

        static void initFirebase(Context context){
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }

        static void logEvent(String eventId, String key, Object value) {
            Map<String, Object> event = new HashMap<>(1);
            event.put(key, value);
            logEvent(eventId, event);
        }

        static void logEvent(String eventId, Map<String, Object> event){
            Bundle bundle = new Bundle();
            Iterator<String> it = event.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                Object value = event.get(key);
                // Integer, Long, Float and Double keep their numeric types. Any other value,
                // including Boolean and null, is stored as its String.valueOf text, so null
                // becomes "null".
                if(value instanceof Integer){
                    bundle.putInt(key, (Integer)value);
                } else if(value instanceof Long){
                    bundle.putLong(key, (Long)value);
                } else if(value instanceof Float){
                    bundle.putFloat(key, (Float)value);
                } else if(value instanceof Double){
                    bundle.putDouble(key, (Double)value);
                } else {
                    bundle.putString(key, String.valueOf(value));
                }
            }
            firebaseAnalytics.logEvent(eventId, bundle);
        }
    }
}
