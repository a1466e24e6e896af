/*
 * Binds a MainActivity to its layout. The constructor finds each required view by id, stores it in
 * the activity's fields, and attaches debounced click listeners that forward to the activity's
 * handlers. unbind reverses all of this. The four views that carry listeners are also kept in
 * private fields so unbind can detach them. A second unbind throws IllegalStateException.
 */
package com.ss.android.cherrycamera.ui;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ss.android.cherrycamera.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which nulls it and uses that null to reject a second
   * call.
   */
  private MainActivity target;

  /**
   * Held only for unbind, which removes their click listeners; the matching activity field may
   * hold the same view under a cast type.
   */
  private View aspectRatioView;

  private View galleryView;

  private View shutterView;

  private View switchCameraView;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.mSurfaceParent = Utils.findRequiredView(source, R.id.surface_parent, "field 'mSurfaceParent'");
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.preview_surface_view, "field 'mSurfaceView'", SurfaceView.class);
    target.mTopMask = Utils.findRequiredView(source, R.id.top_mask, "field 'mTopMask'");
    target.mBottomMask = Utils.findRequiredView(source, R.id.bottom_mask, "field 'mBottomMask'");
    view = Utils.findRequiredView(source, R.id.aspect_ratio, "field 'mAspectRatioView' and method 'onAspectRatioClick'");
    // castView reuses the view found above and checks that it is an ImageView, so the field is
    // typed while the listener sits on the same instance.
    target.mAspectRatioView = Utils.castView(view, R.id.aspect_ratio, "field 'mAspectRatioView'", ImageView.class);
    aspectRatioView = view;
    // Debounced, so rapid repeat taps trigger onAspectRatioClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAspectRatioClick();
      }
    });
    target.mBlurImage = Utils.findRequiredViewAsType(source, R.id.blur_image, "field 'mBlurImage'", ImageView.class);
    target.mPreviewStillImage = Utils.findRequiredViewAsType(source, R.id.preview_still_image, "field 'mPreviewStillImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.gallery, "field 'mGalleryButton' and method 'onGalleryClick'");
    target.mGalleryButton = Utils.castView(view, R.id.gallery, "field 'mGalleryButton'", ImageView.class);
    galleryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGalleryClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.shutter, "field 'mShutterBtn' and method 'onShutterClick'");
    // mShutterBtn is a plain View, so no cast is needed before storing it.
    target.mShutterBtn = view;
    shutterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShutterClick();
      }
    });
    target.mFocusIcon = Utils.findRequiredView(source, R.id.focus_icon, "field 'mFocusIcon'");
    target.mBottomBar = Utils.findRequiredView(source, R.id.bottom_bar, "field 'mBottomBar'");
    // The description names both the field and the method because this one view feeds both.
    view = Utils.findRequiredView(source, R.id.switch_camera, "field 'mSwitchCamBtn' and method 'onSwitchCameraClick'");
    target.mSwitchCamBtn = view;
    switchCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSwitchCameraClick();
      }
    });
    target.mScanningEffect = Utils.findRequiredView(source, R.id.scanning_effect, "field 'mScanningEffect'");
    target.mShutterEffectMask = Utils.findRequiredView(source, R.id.shutter_effect_mask, "field 'mShutterEffectMask'");
    target.mFireworkEffect = Utils.findRequiredView(source, R.id.firework_effect, "field 'mFireworkEffect'");
    target.mGalleryBubbleHint = Utils.findRequiredViewAsType(source, R.id.gallery_bubble_hint, "field 'mGalleryBubbleHint'", TextView.class);
    target.mShutterBubbleHint = Utils.findRequiredView(source, R.id.shutter_bubble_hint, "field 'mShutterBubbleHint'");
    target.mGalleryMask = Utils.findRequiredView(source, R.id.gallery_mask, "field 'mGalleryMask'");
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Reusing a cleared binding would null fields twice and touch released views, so it fails fast
    // instead.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSurfaceParent = null;
    target.mSurfaceView = null;
    target.mTopMask = null;
    target.mBottomMask = null;
    target.mAspectRatioView = null;
    target.mBlurImage = null;
    target.mPreviewStillImage = null;
    target.mGalleryButton = null;
    target.mShutterBtn = null;
    target.mFocusIcon = null;
    target.mBottomBar = null;
    target.mSwitchCamBtn = null;
    target.mScanningEffect = null;
    target.mShutterEffectMask = null;
    target.mFireworkEffect = null;
    target.mGalleryBubbleHint = null;
    target.mShutterBubbleHint = null;
    target.mGalleryMask = null;

    // The listeners capture the activity, so leaving them on the views would keep it reachable
    // after unbind.
    aspectRatioView.setOnClickListener(null);
    aspectRatioView = null;
    galleryView.setOnClickListener(null);
    galleryView = null;
    shutterView.setOnClickListener(null);
    shutterView = null;
    switchCameraView.setOnClickListener(null);
    switchCameraView = null;
  }
}
