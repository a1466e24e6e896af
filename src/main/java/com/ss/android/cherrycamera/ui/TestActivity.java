/*
 * Debug screen that shows device and install ids and lets a tester edit three CameraSettings
 * values: the debug flag, the use-debug-server flag and the debug server prefix. onCreate fills
 * the controls from the settings. Only the save button writes them back and then closes the
 * screen, so leaving any other way discards the edits.
 */
package com.ss.android.cherrycamera.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ss.android.common.device.DeviceInfo;
import com.ss.android.cherrycamera.R;
import com.ss.android.cherrycamera.photo.CameraSettings;

public class TestActivity extends AppCompatActivity {
    @BindView(R.id.info)
    TextView mInfoText;

    @BindView(R.id.toggleButton)
    ToggleButton mDebugButton;

    @BindView(R.id.use_debug_server)
    CheckBox mUseDebugServer;

    @BindView(R.id.edit_base_url)
    EditText mBaseUrlEdit;

    private CameraSettings settings;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        ButterKnife.bind(this);

        // Kept in a field so onSaveClick writes to the same settings object that was read here.
        settings = CameraSettings.from(this);

        mInfoText.setText("Device id: " + DeviceInfo.getDeviceId()
                + "\nInstall id: " + DeviceInfo.getInstallId()
                + "\nBuild time: 2017-08-21 18:51:38\n");
        mDebugButton.setChecked(settings.isDebug());
        mUseDebugServer.setChecked(settings.isUseDebugServer());
        mBaseUrlEdit.setText(settings.getDebugServerPrefix());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick(R.id.save)
    /* package */ void onSaveClick() {
        settings.setDebug(mDebugButton.isChecked());
        settings.setUseDebugServer(mUseDebugServer.isChecked());
        // String.valueOf converts the field's Editable into a plain String before it is stored.
        settings.setDebugServerPrefix(String.valueOf(mBaseUrlEdit.getText()));
        finish();
    }
}
