// Working replacement of PhotoView's PhotoView (com.github.chrisbanes:PhotoView 2.x, not served):
// an ImageView that shows its image fitted, reports a single tap on the image to its
// OnPhotoTapListener and scales the image by a pinch (between 1x and 3x around the pinch's focus),
// reporting each step to its OnScaleChangedListener.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 3f;

    // The pinch's zoom, applied over the fitted image.
    private final Matrix zoom = new Matrix();
    private float scale = 1f;
    private OnPhotoTapListener photoTapListener;
    private OnScaleChangedListener scaleChangedListener;
    private final GestureDetector tapDetector;
    private final ScaleGestureDetector scaleDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    photoTapListener.onPhotoTap(PhotoView.this, (e.getX() - rect.left) / rect.width(),
                            (e.getY() - rect.top) / rect.height());
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = newScale / scale;
                scale = newScale;
                // The zoom is never held to the view's bounds, unlike PhotoView, which moves the
                // image back so that its edges stay against the view's edges.
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Back at 1x the image sits where it was fitted.
                if (scale == 1f) {
                    zoom.reset();
                }
                invalidate();
                if (scaleChangedListener != null) {
                    scaleChangedListener.onScaleChange(factor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnScaleChangeListener(OnScaleChangedListener listener) {
        scaleChangedListener = listener;
    }

    /**
     * Only pinch and single tap are handled here, and every event is consumed, whereas PhotoView
     * also lets a zoomed image be dragged and zooms on a double tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(zoom);
        super.onDraw(canvas);
        canvas.restore();
    }

    // Where the image is shown in the view, fitted and zoomed; null without an image.
    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        matrix.postConcat(zoom);
        matrix.mapRect(rect);
        return rect;
    }
}
