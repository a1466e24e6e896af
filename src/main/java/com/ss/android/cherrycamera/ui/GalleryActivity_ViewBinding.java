/*
 * Connects a GalleryActivity to its inflated layout. The constructor finds each required view by
 * id, stores it in the activity's fields, and attaches touch and click listeners that forward to
 * the activity's handler methods. Views that carry listeners are also kept in private fields so
 * unbind can detach them later. unbind clears every activity field and listener and works only
 * once; a second call throws IllegalStateException. The string passed with each lookup describes
 * the field or method that needs the view, for the error Utils raises when the view is missing or
 * has the wrong type.
 */
package com.ss.android.cherrycamera.ui;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ss.android.cherrycamera.R;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class GalleryActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; unbind sets it to null and checks it to reject a repeat call.
   */
  private GalleryActivity target;

  /**
   * Held only so unbind can remove the touch listener; the other view fields below play the same
   * role for click listeners.
   */
  private View originalView;

  private View backView;

  private View pickView;

  private View confirmView;

  private View shareView;

  private View deleteView;

  private View cancelView;

  public GalleryActivity_ViewBinding(final GalleryActivity target, View source) {
    this.target = target;

    View view;
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mCurrentNumberText = Utils.findRequiredViewAsType(source, R.id.current_number_text, "field 'mCurrentNumberText'", TextView.class);
    target.mTotalNumberText = Utils.findRequiredViewAsType(source, R.id.total_number_text, "field 'mTotalNumberText'", TextView.class);
    target.mTopBar = Utils.findRequiredView(source, R.id.top_bar, "field 'mTopBar'");
    target.mBottomBar = Utils.findRequiredView(source, R.id.bottom_bar, "field 'mBottomBar'");
    target.mImageBackground = Utils.findRequiredView(source, R.id.image_background, "field 'mImageBackground'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRecyclerSnapshot = Utils.findRequiredViewAsType(source, R.id.recycler_view_anim_snapshot, "field 'mRecyclerSnapshot'", ImageView.class);
    target.mImageLayout = Utils.findRequiredView(source, R.id.image_layout, "field 'mImageLayout'");
    target.mCoverImage = Utils.findRequiredViewAsType(source, R.id.cover_image, "field 'mCoverImage'", ImageView.class);
    target.mGPUImageView = Utils.findRequiredViewAsType(source, R.id.gpu_image_view, "field 'mGPUImageView'", GPUImageView.class);
    // This view is both stored on the activity and given a listener, so its description names both
    // the field and the method.
    view = Utils.findRequiredView(source, R.id.original, "field 'mOriginalBtn' and method 'onOriginalTouch'");
    target.mOriginalBtn = view;
    originalView = view;
    // A touch listener rather than a click listener: returning onOriginalTouch's boolean lets the
    // activity decide whether the event is consumed and whether later events of the gesture reach
    // it.
    view.setOnTouchListener(new View.OnTouchListener() {
      @SuppressLint("ClickableViewAccessibility")
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onOriginalTouch(v, event);
      }
    });
    target.mEditTopBar = Utils.findRequiredView(source, R.id.top_bar_edit, "field 'mEditTopBar'");
    target.mSharePopupStub = Utils.findRequiredViewAsType(source, R.id.share_popup_stub, "field 'mSharePopupStub'", ViewStub.class);
    target.mLabelText = Utils.findRequiredViewAsType(source, R.id.label_text, "field 'mLabelText'", TextView.class);
    target.mDebugText = Utils.findRequiredViewAsType(source, R.id.debug_text, "field 'mDebugText'", TextView.class);
    // These views are bound only for a click handler, not to an activity field, so the activity
    // keeps no reference to them.
    view = Utils.findRequiredView(source, R.id.back, "method 'onBack'");
    backView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a fast double tap on any of
    // these buttons runs its handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.pick, "method 'onPickBtnClick'");
    pickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPickBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete, "method 'onDelete'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.share, "method 'onShareClick'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm, "method 'onEditConfirm'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditConfirm();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onEditCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditCancel();
      }
    });
  }

  @Override
  public void unbind() {
    GalleryActivity target = this.target;
    // A null target means the bindings were already cleared, so a second unbind throws instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets, so the binding counts as unbound even if a later step
    // throws.
    this.target = null;

    target.mViewPager = null;
    target.mCurrentNumberText = null;
    target.mTotalNumberText = null;
    target.mTopBar = null;
    target.mBottomBar = null;
    target.mImageBackground = null;
    target.mRecyclerView = null;
    target.mRecyclerSnapshot = null;
    target.mImageLayout = null;
    target.mCoverImage = null;
    target.mGPUImageView = null;
    target.mOriginalBtn = null;
    target.mEditTopBar = null;
    target.mSharePopupStub = null;
    target.mLabelText = null;
    target.mDebugText = null;

    // Listeners are detached, not just dropped, because each one captures the activity and would
    // otherwise keep it reachable through its view.
    originalView.setOnTouchListener(null);
    originalView = null;
    backView.setOnClickListener(null);
    backView = null;
    pickView.setOnClickListener(null);
    pickView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
