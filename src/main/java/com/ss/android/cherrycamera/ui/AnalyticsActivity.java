/*
 * Base activity that reports lifecycle steps to DeviceInfo and, on each resume, sets the Firebase
 * current screen to the concrete subclass's simple class name, so every subclass is tracked
 * without code of its own.
 */
package com.ss.android.cherrycamera.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ss.android.common.device.DeviceInfo;

@SuppressLint("Registered")
public class AnalyticsActivity extends AppCompatActivity {
    protected FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set here, because onResume dereferences it and always runs after onCreate.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        DeviceInfo.onActivityCreate(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DeviceInfo.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceInfo.onActivityResume(this);
        firebaseAnalytics.setCurrentScreen(this, getClass().getSimpleName(), null);
    }
}
