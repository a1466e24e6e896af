/*
 * Binds a PickerFragment's recycler view and routes debounced clicks on the cancel view to
 * onCancelClick. unbind clears the field and detaches the listener, and throws
 * IllegalStateException on a second call.
 */
package com.ss.android.cherrycamera.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ss.android.cherrycamera.R;

public class PickerFragment_ViewBinding implements Unbinder {
  private PickerFragment target;

  private View cancelView;

  public PickerFragment_ViewBinding(final PickerFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancelClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    PickerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;

    // Detached because the anonymous listener captures the fragment and would keep it reachable
    // from the view.
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
