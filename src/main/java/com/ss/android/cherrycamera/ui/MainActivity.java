/*
 * Runs the camera screen: it shows the live preview, switches between three preview aspect modes
 * with mask animations, takes photos and animates a frozen frame into the gallery button while
 * PhotoManager saves the picture. Lifecycle methods open and release the CameraLoader, and the
 * surface callback restarts the preview whenever the surface changes. The preview callback stores
 * each frame in previewData, and getLastPreviewBitmap reads it under the same monitor to build
 * snapshots and blur backgrounds. Two flags, capturing and photoPending, let the picture callback
 * and the fly-to-gallery animation finish in any order; whichever clears last resumes the preview.
 */
package com.ss.android.cherrycamera.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewCompat;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.bytedance.common.util.Logger;
import com.bytedance.b.ApiResponse;
import com.ss.android.cherrycamera.ApiConfig;
import com.ss.android.cherrycamera.R;
import com.ss.android.cherrycamera.net.CherryCamApi;
import com.ss.android.cherrycamera.camera.CameraLoader;
import com.ss.android.cherrycamera.util.Analytics;
import com.ss.android.cherrycamera.util.BitmapUtils;
import com.ss.android.cherrycamera.util.DisplayUtils;
import com.ss.android.cherrycamera.util.PermissionUtils;
import com.ss.android.cherrycamera.util.StorageUtils;
import com.ss.android.cherrycamera.model.GetAppStartResponse;
import com.ss.android.cherrycamera.model.PhotoEntry;
import com.ss.android.cherrycamera.model.ResponseData;
import com.ss.android.cherrycamera.photo.CameraSettings;
import com.ss.android.cherrycamera.photo.PhotoManager;

import java.nio.IntBuffer;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

public class MainActivity extends AnalyticsActivity {
    // Key sequence that opens the test screen.
    private static final int[] SECRET_KEY_SEQUENCE = {
            KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent
            .KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP,
            KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_BACK
    };
    private static final String TAG = "MainActivity";
    @BindView(R.id.surface_parent)
    View mSurfaceParent;
    @BindView(R.id.preview_surface_view)
    SurfaceView mSurfaceView;
    @BindView(R.id.preview_still_image)
    ImageView mPreviewStillImage;
    @BindView(R.id.blur_image)
    ImageView mBlurImage;
    @BindView(R.id.top_mask)
    View mTopMask;
    @BindView(R.id.bottom_mask)
    View mBottomMask;
    @BindView(R.id.bottom_bar)
    View mBottomBar;
    @BindView(R.id.gallery_mask)
    View mGalleryMask;
    @BindView(R.id.shutter_effect_mask)
    View mShutterEffectMask;
    @BindView(R.id.shutter)
    View mShutterBtn;
    @BindView(R.id.gallery)
    ImageView mGalleryButton;
    @BindView(R.id.switch_camera)
    View mSwitchCamBtn;
    @BindView(R.id.aspect_ratio)
    ImageView mAspectRatioView;
    @BindView(R.id.shutter_bubble_hint)
    View mShutterBubbleHint;
    @BindView(R.id.gallery_bubble_hint)
    TextView mGalleryBubbleHint;
    @BindView(R.id.focus_icon)
    View mFocusIcon;
    @BindView(R.id.firework_effect)
    View mFireworkEffect;
    @BindView(R.id.scanning_effect)
    View mScanningEffect;
    /**
     * Count of keys in SECRET_KEY_SEQUENCE matched so far; any mismatching key sets it back to 0.
     */
    private int keySequenceIndex;
    private SurfaceHolder surfaceHolder;
    private CameraSettings prefs;
    /**
     * Set after an animated aspect change; the next non-null preview frame hides the blur and
     * re-enables the buttons, then clears it.
     */
    private boolean previewFrameReady;
    /**
     * True from the shutter press until the still image has finished flying into the gallery
     * button.
     */
    private boolean photoPending;
    /**
     * True from the shutter press until onPictureTaken runs; the preview resumes only when this
     * and photoPending are both false.
     */
    private boolean capturing;
    /**
     * One of the codes described above setAspectRatio; it starts at 0, so the first call from
     * onCreate always applies the saved value.
     */
    private int aspectRatio;
    /**
     * Size in pixels given to the surface parent and to the camera, derived from the display width
     * in setAspectRatio.
     */
    private int surfaceWidth, surfaceHeight;
    /**
     * Non-zero only when the device reports no navigation bar; the preview then starts below a top
     * bar of this height.
     */
    private int topBarHeight;
    private Point displaySize, navBarSize;
    private PhotoManager photoSaver;
    private CameraLoader cameraManager;
    private CameraOrientationListener orientationListener;
    /**
     * Capture rotation from the orientation listener, already combined with the sensor
     * orientation; -1 until the first known orientation arrives.
     */
    private int cameraRotation;
    /**
     * Raw device orientation in degrees, stored alongside the rounded rotation in each capture.
     */
    private int deviceOrientation;
    /**
     * Latest preview frame in the camera's YUV preview format; read and written only while holding
     * the activity's monitor.
     */
    private byte[] previewData;
    /**
     * Focus-icon animation still running, kept so a new tap can stop it before starting another.
     */
    private Animator focusAnimator;
    private Handler handler;
    /**
     * The preview is started from surfaceChanged rather than surfaceCreated, because only then is
     * the surface sized and ready.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            Logger.d(TAG, "surfaceCreated");
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int
                height) {
            Logger.d(TAG, "surfaceChanged format=" + format + ", " + width + "x" + height);
            runOnUiThread(() -> startPreview());
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            Logger.d(TAG, "surfaceDestroyed");
        }
    };
    /**
     * Runs for every preview frame. The lock pairs with getLastPreviewBitmap so a snapshot never
     * reads previewData while it is being replaced.
     */
    private Camera.PreviewCallback previewCallback = (data, camera) -> {
        synchronized (MainActivity.this) {
            previewData = data;
            if (previewData != null && previewFrameReady) {
                Logger.d(TAG, "got a preview frame!");
                mBlurImage.setVisibility(View.GONE);
                enableButtons();
                // Cleared so the buttons are enabled once per aspect change rather than on every
                // frame.
                previewFrameReady = false;
            }
        }
    };
    /**
     * Bundles the JPEG bytes with the aspect mode, lens facing and both rotations, and queues the
     * save with the current surface size so the saver can crop to what was shown.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Logger.d(TAG, "onPictureTaken data size=" + data.length);
            PhotoManager.CaptureData captureData = new PhotoManager.CaptureData();
            captureData.data = data;
            captureData.aspect = aspectRatio;
            captureData.isFront = cameraManager.isFrontFacing();
            captureData.rotation = cameraRotation;
            captureData.rawRotation = deviceOrientation;
            photoSaver.savePhoto(captureData, surfaceWidth, surfaceHeight, photoReadyListener);
            // The still-image animation may still be running; resumePreviewIfIdle waits for it by
            // checking photoPending too.
            capturing = false;
            resumePreviewIfIdle();
        }
    };
    /**
     * Called when a photo finishes saving; it ignores callbacks that arrive after the activity
     * started finishing.
     */
    private PhotoManager.PhotoSavedListener photoReadyListener = (PhotoEntry entry) -> {
        if (!isFinishing()) {
            Logger.d(TAG, "OnPhotoReadyListener src_rotation=" + entry.src_rotation);
            refreshGalleryThumbnail();
            // The celebration and gallery bubble play only once the whole save queue is empty, not
            // after each photo of a burst.
            if (!photoSaver.isSaving()) {
                hideGalleryBubble();
                playFireworkEffect();
                mScanningEffect.setVisibility(View.GONE);
                showGalleryBubble();
            }
        }
    };
    /**
     * Posted with a delay by showOptimizingHint and cancelled whenever the gallery bubble is
     * hidden or shown again.
     */
    private Runnable hideGalleryHintTask = () -> mGalleryBubbleHint.setVisibility(View.GONE);
    /**
     * Only single taps do anything, focusing the camera at the tap point. Scrolls and flings
     * return false, leaving those events unhandled.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector
            .SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            setFocus(event.getX(), event.getY());
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // Returning true on the down event makes the touch listener report the gesture as
            // consumed, so the view keeps receiving the rest of it and single taps can be
            // detected.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float
                distanceY) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float
                velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }
    };

    /**
     * Fallback YUV conversion through the GPUImage native library, which fills one ARGB int per
     * pixel; the buffer holds exactly w * h ints.
     */
    private static Bitmap yuvToBitmap(int w, int h, byte[] bytesYUV) {
        IntBuffer bufDstRgb = IntBuffer.allocate(w * h);
        GPUImageNativeLibrary.YUVtoARBG(bytesYUV, w, h, bufDstRgb.array());
        return Bitmap.createBitmap(bufDstRgb.array(), w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Converts a YUV frame with the RenderScript intrinsic: the input is a 1-D byte allocation as
     * long as the frame, and the output is a w by h RGBA allocation copied into a new ARGB_8888
     * bitmap.
     */
    private static Bitmap yuvToBitmapRenderScript(Context ctx, int w, int h, byte[] bytesYUV) {
        RenderScript rs = RenderScript.create(ctx);
        ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(rs, Element
                .U8_4(rs));
        Type.Builder yuvType = new Type.Builder(rs, Element.U8(rs)).setX(bytesYUV.length);
        Allocation aIn = Allocation.createTyped(rs, yuvType.create(), Allocation.USAGE_SCRIPT);

        Type.Builder rgbaType = new Type.Builder(rs, Element.RGBA_8888(rs)).setX(w).setY(h);
        Allocation aOut = Allocation.createTyped(rs, rgbaType.create(), Allocation.USAGE_SCRIPT);

        aIn.copyFrom(bytesYUV);
        yuvToRgbIntrinsic.setInput(aIn);
        yuvToRgbIntrinsic.forEach(aOut);

        Bitmap bmpOut = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        aOut.copyTo(bmpOut);

        // A new RenderScript context is created on each call, so the script and context are
        // destroyed before returning.
        yuvToRgbIntrinsic.destroy();
        rs.destroy();
        return bmpOut;
    }

    /**
     * Also cancels the pending auto-hide so a later bubble is not hidden early by an old timer.
     */
    private void hideGalleryBubble() {
        mGalleryBubbleHint.setVisibility(View.GONE);
        handler.removeCallbacks(hideGalleryHintTask);
    }

    /**
     * Places the shutter hint just above the shutter button. The bottom margin is the distance
     * from the screen bottom to the button top plus a spacing dimension; for example, a 1920-pixel
     * display with the button top at 1600 gives 320 plus the spacing.
     */
    private void showShutterBubble() {
        Rect rect = new Rect();
        mShutterBtn.getGlobalVisibleRect(rect);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mShutterBubbleHint.getLayoutParams();
        lp.bottomMargin = displaySize.y - rect.top + getResources()
                .getDimensionPixelOffset(R.dimen.bubble_margin_bottom);
        mShutterBubbleHint.setLayoutParams(lp);
        mShutterBubbleHint.setVisibility(View.VISIBLE);
    }

    private void showGalleryBubble() {
        // The flag is set the first time the gallery opens, so this hint stops appearing after
        // that.
        if (!prefs.getFlag(CameraSettings.BUBBLE_SCANNING_KEY)) {
            Rect rect = new Rect();
            mGalleryButton.getGlobalVisibleRect(rect);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mGalleryBubbleHint.getLayoutParams();
            lp.bottomMargin = displaySize.y - rect.top + getResources()
                    .getDimensionPixelOffset(R.dimen.gallery_bubble_margin_bottom);
            mGalleryBubbleHint.setLayoutParams(lp);
            mGalleryBubbleHint.setText(R.string.tap_to_gallery);
            mGalleryBubbleHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the app-start request asynchronously to the configured base URL; both callbacks only
     * log, so the response does not affect this screen.
     */
    private void requestAppStart() {
        CherryCamApi api = com.bytedance.c.d.ApiFactory.create(
                com.bytedance.c.d.ApiFactory.toBaseUrl(ApiConfig.getBaseUrl(this)), CherryCamApi.class);
        api.getAppStart().enqueue(new com.bytedance.b.ApiCallback<ResponseData<GetAppStartResponse>>() {
            @Override
            public void onResponse(com.bytedance.b.ApiCall<ResponseData<GetAppStartResponse>> call,
                                   ApiResponse<ResponseData<GetAppStartResponse>> response) {
                Logger.d(TAG, "setupHttpConnection onResponse");
            }

            @Override
            public void onFailure(com.bytedance.b.ApiCall<ResponseData<GetAppStartResponse>> call,
                                   Throwable throwable) {
                Logger.d(TAG, "setupHttpConnection onFailure ");
            }
        });
    }

    /**
     * Asks the camera to focus at a point in surface-parent coordinates; the focus icon is shown
     * only if the camera accepted the request.
     */
    private void setFocus(float x, float y) {
        Logger.d(TAG, "setFocus [" + x + "," + y + "]");
        if (!cameraManager.focusAt(mSurfaceParent, x, y)) {
            Logger.w(TAG, "set focus error!");
        } else {
            // Listeners are removed before ending the old animation so its end callback cannot
            // hide the icon that is about to be shown again.
            if (focusAnimator != null) {
                focusAnimator.removeAllListeners();
                focusAnimator.end();
                focusAnimator.cancel();
            }
            mFocusIcon.setVisibility(View.VISIBLE);
            mFocusIcon.clearAnimation();
            // Centres the icon on the tap point.
            mFocusIcon.setX(x - mFocusIcon.getWidth() / 2);
            mFocusIcon.setY(y - mFocusIcon.getHeight() / 2);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(mFocusIcon, "scaleX", 1f, 1.1f,
                    0.95f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(mFocusIcon, "scaleY", 1f, 1.1f,
                    0.95f);
            // Each animator gets its own interpolator instance; the bounce shapes how the scale
            // moves through 1, 1.1 and 0.95.
            scaleX.setInterpolator(new FocusBounceInterpolator());
            scaleY.setInterpolator(new FocusBounceInterpolator());
            AnimatorSet set = new AnimatorSet();
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mFocusIcon.setVisibility(View.GONE);
                }
            });
            set.playTogether(scaleX, scaleY);
            set.setDuration(800).start();
            // Kept so the next tap can stop this set before it ends.
            focusAnimator = set;
        }

    }

    // Aspect codes: 1 = 3:4, 2 = 9:16, 3 = 1:1 (masked from a 3:4 surface).
    private void setAspectRatio(int ratio) {
        // Ignores a request for the mode already shown, so repeated calls do not re-run the
        // animation.
        if (this.aspectRatio != ratio) {
            Logger.d(TAG, "setAspectRatio>>" + ratio);
            int oldRatio = this.aspectRatio;
            this.aspectRatio = ratio;
            final ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mSurfaceParent
                    .getLayoutParams();
            int topMaskHeight = 0;
            int bottomMaskHeight = 0;
            // Every mode fills the display width. With a 1080x1920 display and no top bar, modes 1
            // and 3 make a 1080x1440 surface and mode 2 makes 1080x1920.
            switch (this.aspectRatio) {
                case 1:
                    surfaceWidth = displaySize.x;
                    surfaceHeight = displaySize.x * 4 / 3;
                    mAspectRatioView.setImageResource(R.drawable.ic_3_4);
                    // The bottom mask covers whatever lies below the 3:4 surface: 1920 - 1440 - 0
                    // = 480 pixels in the example above.
                    bottomMaskHeight = displaySize.y - surfaceHeight - topBarHeight;
                    lp.topMargin = topBarHeight;
                    break;
                case 2:
                    surfaceWidth = displaySize.x;
                    surfaceHeight = displaySize.x * 16 / 9;
                    mAspectRatioView.setImageResource(R.drawable.ic_9_16);
                    lp.topMargin = 0;
                    break;
                case 3:
                    surfaceWidth = displaySize.x;
                    surfaceHeight = displaySize.x * 4 / 3;
                    mAspectRatioView.setImageResource(R.drawable.ic_1_1);
                    // For the square, one sixth of the width is masked at the top, and the bottom
                    // mask covers the rest, so with width 1080 the visible square spans rows 180
                    // to 1260.
                    topMaskHeight = displaySize.x / 6;
                    // Example: 1920 - 1440 + 180 - 0 = 660, so the bottom mask starts at 1920 -
                    // 660 = 1260, where the 1080-pixel square ends.
                    bottomMaskHeight = displaySize.y - displaySize.x * 4 / 3 + displaySize.x / 6
                            - topBarHeight;
                    lp.topMargin = topBarHeight;
                    break;
            }
            Logger.d(TAG, "display size=" + displaySize.x + "x" + displaySize.y +
                    ", surface size=" + surfaceWidth + "x" + surfaceHeight
                    + ", topMaskHeight=" + topMaskHeight + ", bottomMaskHeight=" +
                    bottomMaskHeight);
            // These three pairs are the forward steps of the 1, 2, 3 cycle used by the aspect
            // button; they get the animated path. Any other change, such as the first call from
            // onCreate with oldRatio 0, is applied at once.
            if ((oldRatio == 3 && aspectRatio == 1) ||
                    (oldRatio == 1 && aspectRatio == 2) ||
                    (oldRatio == 2 && aspectRatio == 3)) {
                disableButtons();
                // A blurred copy of the last frame covers the preview while the masks move and the
                // camera is resized; it is null if no frame has arrived yet.
                Bitmap bmp = getLastPreviewBitmap();
                if (bmp != null) {
                    long startTime = System.currentTimeMillis();
                    jp.wasabeef.blurry.Blurry.with(this)
                            .radius(16)
                            .from(bmp)
                            .into(mBlurImage);
                    Logger.d(TAG, "blur cost " + (System.currentTimeMillis() - startTime) +
                            "ms");
                }
                mBlurImage.setVisibility(View.VISIBLE);
                // The top mask is moved up by a full display height, then down by its visible
                // height plus the top margin, so its exposed part ends where the visible preview
                // begins.
                mTopMask.animate().y(-displaySize.y + topMaskHeight + lp.topMargin)
                        .setDuration(300).start();
                if (aspectRatio == 2) {
                    mBottomBar.setSelected(aspectRatio == 2);
                }
                // The bottom mask's top edge is placed bottomMaskHeight above the display bottom.
                mBottomMask.animate().y(displaySize.y - bottomMaskHeight)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The camera and the surface are resized only after the masks
                                // finish sliding, so the resize happens while the blur hides the
                                // preview.
                                applyCameraSize();
                                lp.width = surfaceWidth;
                                lp.height = surfaceHeight;
                                mSurfaceParent.setLayoutParams(lp);
                                mBottomBar.setSelected(aspectRatio == 2);
                                // previewData is cleared so a frame captured before the resize
                                // cannot count; the next fresh frame removes the blur and
                                // re-enables the buttons.
                                previewFrameReady = true;
                                previewData = null;
                                // Going from 3 to 1 keeps the same 3:4 surface size, so no
                                // surfaceChanged call restarts the preview and it is started here
                                // instead.
                                if (oldRatio == 3) {
                                    startPreview();
                                }
                            }
                        }).start();
            } else {
                // Same mask placement as the animated path, applied immediately.
                mTopMask.setY(-displaySize.y + topMaskHeight + lp.topMargin);
                mBottomMask.setY(displaySize.y - bottomMaskHeight);
                lp.width = surfaceWidth;
                lp.height = surfaceHeight;
                mSurfaceParent.setLayoutParams(lp);
                mBottomBar.setSelected(aspectRatio == 2);
            }
            // Without a top bar the icon is unselected only for the square mode; with a top bar it
            // is unselected for every mode except 9:16.
            boolean selected;
            if (topBarHeight == 0) {
                selected = aspectRatio == 3;
            } else {
                selected = aspectRatio != 2;
            }
            mAspectRatioView.setSelected(!selected);
            Logger.d(TAG, "setAspectRatio<<" + ratio);
        }
    }

    /**
     * Passes the device's Android ID to AppsFlyer and starts its tracking for the application.
     */
    private void initTracking() {
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure
                .ANDROID_ID);
        AppsFlyerLib.getInstance()
                .setAndroidIdData(android_id);
        AppsFlyerLib.getInstance()
                .startTracking(getApplication(), "YOUR_APPSFLYER_DEV_KEY");
    }

    /**
     * Persists the aspect mode and camera id so onCreate can restore them; it runs in onPause
     * before the camera is released.
     */
    private void saveCameraSettings() {
        prefs.setAspectRatio(aspectRatio);
        prefs.setCameraId(cameraManager.getCameraId());
    }

    /**
     * Safe to call repeatedly; it runs on each surface change, after resume, after a camera switch
     * and when a capture cycle ends.
     */
    private void startPreview() {
        Logger.d(TAG, "tryStartPreview");
        cameraManager.startPreview(surfaceHolder, previewCallback);
    }

    /**
     * The camera only knows 3:4 and 9:16, so square mode (3) is passed as 1 and the square is
     * masked or cropped from the 3:4 picture.
     */
    private void applyCameraSize() {
        Logger.d(TAG, "setCameraSize " + surfaceWidth + "x" + surfaceHeight + ", aspect=" +
                aspectRatio);
        cameraManager.updateSizes(surfaceWidth, surfaceHeight,
                aspectRatio == 3 ? 1 : aspectRatio);

    }

    /**
     * Builds an upright bitmap of the most recent preview frame, or returns null if no frame has
     * arrived since the last reset.
     */
    private Bitmap getLastPreviewBitmap() {
        Bitmap bitmap = null;
        // Holds the same monitor as the preview callback so previewData cannot change during the
        // conversion.
        synchronized (this) {
            if (previewData != null) {
                Logger.d(TAG, "getLastPreviewBitmap >>");
                long startTime = System.currentTimeMillis();
                Camera.Size previewSize = cameraManager.getParameters().getPreviewSize();
                // RenderScript is used only on API 17 and above; otherwise, or if it yields no
                // bitmap, the native converter is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    bitmap = yuvToBitmapRenderScript(this, previewSize.width, previewSize.height,
                            previewData);
                }
                if (bitmap == null) {
                    bitmap = yuvToBitmap(previewSize.width, previewSize.height, previewData);
                }
                Matrix matrix = new Matrix();
                // Front-camera frames are mirrored horizontally before rotating so the snapshot
                // matches what the preview shows.
                if (cameraManager.isFrontFacing()) {
                    matrix.preScale(-1, 1);
                }
                matrix.postRotate(cameraManager.getDisplayOrientation(this,
                        cameraManager.getCameraId()));
                // Applies the mirror and the camera's display orientation in one filtered copy, so
                // a landscape sensor frame comes out portrait.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap
                        .getHeight(), matrix, true);
                Logger.d(TAG, "getLastPreviewBitmap << cost " + (System.currentTimeMillis() -
                        startTime) + "ms");
            }
        }
        return bitmap;
    }

    /**
     * Shows the first entry of the saved-photo list as the gallery thumbnail.
     */
    private void refreshGalleryThumbnail() {
        List<PhotoEntry> list = photoSaver.getAllPhotos();
        if (list.size() > 0) {
            mGalleryButton.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(list.get(0)
                            .getDisplayImagePath())
                    .into(mGalleryButton);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so bubbles positioned from its
            // bounds stay in place.
            mGalleryButton.setVisibility(View.INVISIBLE);
        }
    }

    private void disableButtons() {
        mShutterBtn.setEnabled(false);
        mGalleryButton.setEnabled(false);
        mSwitchCamBtn.setEnabled(false);
        mAspectRatioView.setEnabled(false);
    }

    private void enableButtons() {
        mShutterBtn.setEnabled(true);
        mGalleryButton.setEnabled(true);
        mSwitchCamBtn.setEnabled(true);
        mAspectRatioView.setEnabled(true);
    }

    /**
     * Returns the controls to their idle state and hides the frozen still image once the preview
     * is live again.
     */
    private void resetButtons() {
        Logger.d(TAG, "resetButtons");
        enableButtons();
        mGalleryButton.setVisibility(View.VISIBLE);
        mPreviewStillImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Sizes the still image to the visible preview area. In square mode it starts one sixth of the
     * width below the surface top and is as tall as it is wide, matching the masks; for a 1080
     * width it is offset by 180 pixels.
     */
    private void layoutStillImage() {
        ConstraintLayout.LayoutParams surfaceLp = (ConstraintLayout.LayoutParams) mSurfaceParent
                .getLayoutParams();
        ConstraintLayout.LayoutParams stillImageLp = (ConstraintLayout.LayoutParams) mPreviewStillImage
                .getLayoutParams();
        if (aspectRatio == 3) {
            stillImageLp.topMargin = surfaceLp.topMargin + surfaceLp.width / 6;
            stillImageLp.width = surfaceLp.width;
            stillImageLp.height = stillImageLp.width;
        } else {
            stillImageLp.topMargin = surfaceLp.topMargin;
            stillImageLp.width = surfaceLp.width;
            stillImageLp.height = surfaceLp.height;
        }
        mPreviewStillImage.setLayoutParams(stillImageLp);
    }

    /**
     * Shrinks and moves the still image from its own on-screen bounds to the gallery button's
     * bounds over 300 ms, then hands the image to the button.
     */
    private void startStillImageAnimation() {
        Logger.d(TAG, "startStillImageAnimation");
        mPreviewStillImage.setVisibility(View.VISIBLE);
        Rect startRect = new Rect();
        mPreviewStillImage.getGlobalVisibleRect(startRect);
        Rect endRect = new Rect();
        mGalleryButton.getGlobalVisibleRect(endRect);

        AnimationSet animSet = new AnimationSet(true);
        // Scale factors map the image size onto the button size; a 1080-wide image flying into a
        // 135-wide button gives sx = 0.125.
        float sx = (float) endRect.width() / startRect.width();
        float sy = (float) endRect.height() / startRect.height();
        // Pivots at the top-left corner so that scaling and the translation by the difference of
        // the two left-top corners land the image on the button.
        Animation scaleAnim = new ScaleAnimation(1f, sx, 1f, sy, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        scaleAnim.setDuration(300);
        animSet.addAnimation(scaleAnim);

        TranslateAnimation translateAnim = new TranslateAnimation(0f,
                endRect.left - startRect.left, 0f, endRect.top - startRect.top);
        translateAnim.setDuration(300);

        animSet.addAnimation(translateAnim);
        // Both animations last 300 ms, so the listener on the translation also marks the end of
        // the whole set.
        translateAnim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.v(TAG, "onAnimationEnd>>");
                mGalleryButton.setImageDrawable(mPreviewStillImage.getDrawable());
                mGalleryMask.setVisibility(View.VISIBLE);
                mScanningEffect.setVisibility(View.VISIBLE);
                if (!prefs.getFlag(CameraSettings.SCANNING_GALLERY_KEY)) {
                    showOptimizingHint();
                    prefs.putFlag(CameraSettings.SCANNING_GALLERY_KEY, true);
                }
                Logger.v(TAG, "onAnimationEnd 1");
                // Clearing photoPending here lets the preview resume if the picture callback has
                // already run; otherwise onPictureTaken resumes it.
                photoPending = false;
                resumePreviewIfIdle();
                Logger.v(TAG, "onAnimationEnd <<");
            }
        });

        mPreviewStillImage.startAnimation(animSet);
    }

    /**
     * Restarts the preview only when both the capture and the still-image animation have finished,
     * whichever completes last.
     */
    private void resumePreviewIfIdle() {
        if (!photoPending && !capturing) {
            startPreview();
            resetButtons();
        }
    }

    /**
     * Plays the firework frames once, then hides the effect and the gallery mask.
     */
    private void playFireworkEffect() {
        mFireworkEffect.setVisibility(View.VISIBLE);
        AnimationDrawable ad = (AnimationDrawable) getResources().getDrawable(R.drawable.fireworks);
        mFireworkEffect.setBackgroundDrawable(ad);
        ad.start();
        // The hide delay is the sum of every frame's duration, so the effect is removed after one
        // full pass.
        int duration = 0;
        for (int i = 0; i < ad.getNumberOfFrames(); i++) {
            duration += ad.getDuration(i);
        }
        mFireworkEffect.postDelayed(() -> {
            mFireworkEffect.setVisibility(View.GONE);
            mGalleryMask.setVisibility(View.GONE);
        }, duration);
    }

    /**
     * Shows the optimizing message above the gallery button and hides it automatically after 5
     * seconds.
     */
    private void showOptimizingHint() {
        Rect rect = new Rect();
        mGalleryButton.getGlobalVisibleRect(rect);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mGalleryBubbleHint.getLayoutParams();
        lp.bottomMargin = displaySize.y - rect.top + getResources()
                .getDimensionPixelOffset(R.dimen.gallery_bubble_margin_bottom);
        mGalleryBubbleHint.setLayoutParams(lp);
        mGalleryBubbleHint.setText(R.string.optimizing_hint_text);
        mGalleryBubbleHint.setVisibility(View.VISIBLE);
        // Cancelling first restarts the 5-second timer when the hint is shown again before it
        // expires.
        handler.removeCallbacks(hideGalleryHintTask);
        handler.postDelayed(hideGalleryHintTask, 5000);
    }

    /**
     * Any new touch dismisses both hint bubbles, and the event still continues to the normal
     * dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mShutterBubbleHint.getVisibility() == View.VISIBLE) {
                mShutterBubbleHint.setVisibility(View.GONE);
            }
            if (mGalleryBubbleHint.getVisibility() == View.VISIBLE) {
                mGalleryBubbleHint.setVisibility(View.GONE);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Cycles the modes 1, 2, 3 and back to 1; from 3, the sum 4 wraps to 1.
     */
    @OnClick(R.id.aspect_ratio)
    void onAspectRatioClick() {
        int ratio = aspectRatio + 1;
        setAspectRatio(ratio > 3 ? 1 : ratio);
    }

    /**
     * The display size and top bar height are computed before setAspectRatio, which needs both to
     * size the surface and masks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        prefs = CameraSettings.from(this);

        displaySize = DisplayUtils.getDisplaySize(this);
        navBarSize = DisplayUtils.getNavigationBarSize(this);
        // Devices that report no navigation bar get a top bar, and the preview starts below it.
        topBarHeight = (navBarSize.y == 0) ? getResources().getDimensionPixelSize(R.dimen
                .top_bar_height) : 0;

        surfaceHolder = mSurfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        cameraManager = new CameraLoader(this, prefs.getCameraId());

        orientationListener = new CameraOrientationListener(this);

        GestureDetector gestureDetector = new GestureDetector(this, gestureListener);
        mSurfaceParent.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

        final ViewGroup.LayoutParams lp = mBottomBar.getLayoutParams();
        // The bottom bar fills the space below a 3:4 preview: 1920 - 1440 - 0 = 480 pixels on a
        // 1080x1920 display without a top bar, padded by the navigation bar height.
        lp.height = displaySize.y - displaySize.x * 4 / 3 - topBarHeight;
        mBottomBar.setLayoutParams(lp);
        mBottomBar.setPadding(0, 0, 0, navBarSize.y);
        Logger.e(TAG, "navigationBarSize = " + navBarSize.x + "x" + navBarSize.y);

        // aspectRatio is still 0 here, so the saved mode is applied through the non-animated path.
        setAspectRatio(prefs.getAspectRatio());
        photoSaver = PhotoManager.getInstance();
        handler = new Handler();
        requestAppStart();
        initTracking();

        // Waits for the first layout so the shutter button has real on-screen bounds before the
        // bubble is positioned from them.
        mShutterBubbleHint.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on API 16 and above so it runs only once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mShutterBubbleHint.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }
                        // The shutter hint shows until the shutter is pressed for the first time,
                        // which sets the flag in onShutterClick.
                        if (!prefs.getFlag(CameraSettings.SCANNING_SHUTTER_KEY) &&
                                mShutterBubbleHint.getVisibility() != View.VISIBLE) {
                            showShutterBubble();
                        }
                    }
                });
    }

    @OnClick(R.id.gallery)
    void onGalleryClick() {
        // While photos are still saving the gallery is not opened; the optimizing hint is shown
        // instead.
        if (photoSaver.isSaving()) {
            showOptimizingHint();
        } else {
            GalleryActivity.start(this);
            prefs.putFlag(CameraSettings.BUBBLE_SCANNING_KEY, true);
        }
    }

    /**
     * Matches key presses against the secret sequence one key at a time; a wrong key resets the
     * match to the start.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (SECRET_KEY_SEQUENCE[keySequenceIndex] == keyCode) {
            keySequenceIndex++;
            if (keySequenceIndex == SECRET_KEY_SEQUENCE.length) {
                keySequenceIndex = 0;
                startActivity(new Intent(this, TestActivity.class));
                // The final key of a full match is consumed, so it does not also trigger its
                // normal action.
                return true;
            }
        } else {
            keySequenceIndex = 0;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Settings are saved before the camera is released because saving reads the current camera id.
     */
    @Override
    protected void onPause() {
        Logger.d(TAG, "onPause");
        saveCameraSettings();
        orientationListener.disable();
        cameraManager.release();
        super.onPause();
    }

    /**
     * The camera is set up only when the permission check needs no prompt; the buttons, rotation
     * state and preview are reset on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!PermissionUtils.promptIfNoCamera(this)) {
            cameraManager.setUpCamera();
            orientationListener.enable();
        }
        resetButtons();
        // Forces the orientation listener to recompute and record the rotation for the newly
        // opened camera.
        cameraRotation = -1;
        deviceOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
        applyCameraSize();
        startPreview();
        refreshGalleryThumbnail();
        Analytics.logEvent("cherrycam_app_launch", "launch_from", "MainActivity");
    }

    /**
     * The shutter flag is set on every press, even when the capture is then refused, which stops
     * the first-run shutter hint.
     */
    @OnClick(R.id.shutter)
    void onShutterClick() {
        prefs.putFlag(CameraSettings.SCANNING_SHUTTER_KEY, true);
        if (!StorageUtils.isExternalStorageMounted()) {
            Toast.makeText(this, R.string.sdcard_not_mounted, Toast.LENGTH_SHORT).show();
        } else if (photoSaver.isSaveQueueFull()) {
            Toast.makeText(this, R.string.too_many_tasks, Toast.LENGTH_SHORT).show();
        } else {
            // Both flags are set before the capture starts so that neither the picture callback
            // nor the animation can resume the preview alone.
            capturing = true;
            photoPending = true;
            disableButtons();
            Bitmap snapshot = getLastPreviewBitmap();
            if (aspectRatio == 3) {
                snapshot = BitmapUtils.cropToSquare(snapshot);
            }
            mPreviewStillImage.setImageBitmap(snapshot);
            layoutStillImage();
            mShutterEffectMask.setAlpha(1f);
            // A white flash fades out over 300 ms before the frozen frame starts flying to the
            // gallery button.
            ViewCompat.animate(mShutterEffectMask).alpha(0f).setDuration(300L).withEndAction(() -> {
                startStillImageAnimation();
            }).start();
            // Runs alongside the animation; pictureCallback receives the JPEG data when the camera
            // finishes.
            cameraManager.takePicture(null, null, pictureCallback);
        }
    }

    /**
     * Each camera has its own sensor orientation, so the recorded rotation is reset and the camera
     * size and preview are set up again.
     */
    @OnClick(R.id.switch_camera)
    void onSwitchCameraClick() {
        cameraManager.switchToNextCamera();
        cameraRotation = -1;
        deviceOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
        applyCameraSize();
        startPreview();
    }

    /**
     * Reapplies the system UI flags each time the window regains focus, because they can be
     * cleared while another window has focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            DisplayUtils.applySystemUiFlags(getWindow(), false, true);
        }
    }

    /**
     * Piecewise parabolic curve: the output reaches 1 at x = 1/2.75, dips to 0.75, returns to 1 at
     * x = 2/2.75, dips to 0.9375, returns to 1, dips to 0.984375 and ends at exactly 1 when x = 1.
     */
    private class FocusBounceInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float x) {
            // Example at the first boundary: 7.5625 * (1/2.75)^2 = 1; each later branch shifts x
            // to its segment centre and raises the floor.
            if (x < (1 / 2.75f)) {
                return 7.5625f * x * x;
            } else if (x < (2 / 2.75f)) {
                x -= (1.5f / 2.75f);
                return 7.5625f * x * x + 0.75f;
            } else if (x < (2.5f / 2.75f)) {
                x -= (2.25f / 2.75f);
                return 7.5625f * x * x + 0.9375f;
            } else {
                x -= (2.625f / 2.75f);
                return 7.5625f * x * x + 0.984375f;
            }
        }
    }

    /**
     * Converts the device orientation into the rotation to record with each capture, taking the
     * current camera's facing and sensor orientation into account.
     */
    private class CameraOrientationListener extends OrientationEventListener {
        CameraOrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation != ORIENTATION_UNKNOWN) {
                // Stays ORIENTATION_UNKNOWN, as set in onResume and after a camera switch, until
                // the first known orientation arrives.
                deviceOrientation = orientation;
                // Camera info is read on each event, so a camera switch is picked up without
                // rebuilding the listener.
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraManager.getCameraId(), info);
                // Round to the nearest multiple of 90 degrees.
                orientation = (orientation + 45) / 90 * 90;
                int rotation = 0;
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // Front cameras turn the opposite way. For example, sensor orientation 270
                    // with the device at 90 gives 180. The + 360 keeps this non-negative, since
                    // orientation is at most 360.
                    rotation = (info.orientation - orientation + 360) % 360;
                } else {
                    // Back cameras add the two angles; sensor 90 with the device at 90 gives 180,
                    // and a rounded value of 360 wraps back through the modulo.
                    rotation = (orientation + info.orientation) % 360;
                }
                // The field is written only on change, so the log line appears once per rotation
                // step rather than on every sensor event.
                if (rotation != cameraRotation) {
                    Logger.d(TAG, "setRotation=" + rotation + ", camera orientation=" + info
                            .orientation);
                    cameraRotation = rotation;
                }
            }
        }
    }
}
