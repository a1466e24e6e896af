/*
 * Binds TestActivity's four input and info views by id and routes debounced clicks on the save
 * view to onSaveClick. unbind nulls those fields, removes the listener, and throws
 * IllegalStateException if the binding was already cleared.
 */
package com.ss.android.cherrycamera.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ss.android.cherrycamera.R;

public class TestActivity_ViewBinding implements Unbinder {
  private TestActivity target;

  /**
   * Held only so unbind can remove its click listener; the activity keeps no field for this view.
   */
  private View saveView;

  public TestActivity_ViewBinding(final TestActivity target, View source) {
    this.target = target;

    View view;
    target.mBaseUrlEdit = Utils.findRequiredViewAsType(source, R.id.edit_base_url, "field 'mBaseUrlEdit'", EditText.class);
    target.mDebugButton = Utils.findRequiredViewAsType(source, R.id.toggleButton, "field 'mDebugButton'", ToggleButton.class);
    target.mInfoText = Utils.findRequiredViewAsType(source, R.id.info, "field 'mInfoText'", TextView.class);
    target.mUseDebugServer = Utils.findRequiredViewAsType(source, R.id.use_debug_server, "field 'mUseDebugServer'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.save, "method 'onSaveClick'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveClick();
      }
    });
  }

  @Override
  public void unbind() {
    TestActivity target = this.target;
    // A null target marks an earlier unbind, so a repeat call fails here before touching any
    // field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBaseUrlEdit = null;
    target.mDebugButton = null;
    target.mInfoText = null;
    target.mUseDebugServer = null;

    // Removing the listener drops its reference to the activity, which the anonymous class
    // captured from the constructor parameter.
    saveView.setOnClickListener(null);
    saveView = null;
  }
}
