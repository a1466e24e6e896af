/*
 * Owns one android.hardware.Camera and the id it was opened with, and drives it through opening,
 * sizing, preview, tap-to-focus, capture and release. Cameras come from CameraProvider, and
 * openCameraSafely turns any failure there into a null camera. Methods that act on the open camera
 * check it for null first, and then do nothing or return null or false. The expected order is
 * setUpCamera or openCamera, then updateSizes, then startPreview. updateSizes stops a running
 * preview, and switchToNextCamera and releaseCamera both release the device and clear the
 * previewing flag.
 */
package com.ss.android.cherrycamera.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import com.bytedance.common.logging.Logger;
import com.ss.android.cherrycamera.util.Analytics;
import com.ss.android.cherrycamera.util.CameraSizeUtils;
import com.ss.android.cherrycamera.util.RectRotationUtils;

import java.util.ArrayList;
import java.util.List;

public class CameraLoader {
    /**
     * Id used by setUpCamera, focusAt and isFrontFacing; switchToNextCamera advances it, but
     * openCamera's argument does not change it.
     */
    private int cameraId = 0;
    private Camera camera;
    /**
     * True only from a successful startPreview until the next stopPreview or releaseCamera;
     * isPreviewing also requires a non-null camera.
     */
    private boolean previewing;
    private CameraProvider cameraProvider;
    private Context context;

    public CameraLoader(Context context, int cameraId) {
        this.context = context;
        this.cameraProvider = new CameraProvider(context);
        this.cameraId = cameraId;
    }

    /**
     * Maps a touch position on the view to a focus area in the camera's -1000..1000 coordinate space,
     * mirroring x for the front camera and rotating by the sensor orientation.
     */
    private Rect calculateFocusRect(View view, float x, float y, float coefficient, int orientation, boolean frontFacing) {
        Resources res = context.getResources();
        // Side of the square focus area in camera units: 60 density-scaled pixels times
        // coefficient, e.g. density 3.0 and coefficient 1 give 180.
        final float focusAreaSize = res.getDisplayMetrics().density * 60.0F * coefficient;
        final int areaSize = Float.valueOf(focusAreaSize).intValue();

        float newX = x;
        // The front camera preview is mirrored, so x is flipped across the view width before
        // mapping.
        if (frontFacing) {
            newX = view.getWidth() - x;
        }

        // Scales view pixels to -1000..1000; for a 1080-pixel-wide view, x = 540 gives
        // 540*2000/1080 - 1000 = 0.
        int centerX = (int) (newX * 2000.0F / view.getWidth()) - 1000;
        int centerY = (int) (y * 2000.0F / view.getHeight()) - 1000;
        // Left and top are clamped first, then right and bottom, so near an edge the area shrinks:
        // centerX 1000 with size 180 gives left 910 and right 1000 instead of 1090.
        int left = clamp(centerX - areaSize / 2, -1000, 1000);
        int top = clamp(centerY - areaSize / 2, -1000, 1000);
        RectF rectF = new RectF(left, top, clampCoordinate(left + areaSize), clampCoordinate(areaSize + top));
        Rect rect = new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
        // rect goes to the rotation helper with the full -1000..1000 bounds and the sensor
        // orientation; its edges are then shifted by -1000 and clamped again so the result stays
        // within the camera's range.
        RectRotationUtils.rotateRects(orientation, new Rect(-1000, -1000, 1000, 1000), rect);
        Rect focusRect = new Rect(rect.left - 1000, rect.top - 1000, rect.right - 1000, rect.bottom - 1000);
        focusRect.left = clampCoordinate(focusRect.left);
        focusRect.right = clampCoordinate(focusRect.right);
        focusRect.top = clampCoordinate(focusRect.top);
        focusRect.bottom = clampCoordinate(focusRect.bottom);
        return focusRect;
    }

    /**
     * Among sizes whose width/height ratio is within 0.05 of previewWidth/previewHeight, returns
     * the one whose height is closest to previewHeight. If none fits the ratio, it returns the
     * closest height of all. Returns null for a null or empty list, and the strict < keeps the
     * earliest of equally close sizes. Example: a 1920x1080 target (ratio 1.778) keeps 1280x720
     * (1.778) and skips 640x480 (1.333).
     */
    private Camera.Size chooseOptimalSize(List<Camera.Size> choices,
                                          int previewWidth, int previewHeight) {

        final double ASPECT_TOLERANCE = 0.05;
        double targetRatio = (double) previewWidth / previewHeight;

        if (choices == null) {
            return null;
        }

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = previewHeight;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : choices) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : choices) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        return optimalSize;
    }

    /**
     * Takes the first size after CameraSizeUtils sorts the supported picture sizes and filters
     * them by aspectRatioType. With no match, type 3 falls back to the type-1 filter and any other
     * type falls back to the whole sorted list.
     */
    private void setPictureSize(Camera.Parameters params, int aspectRatioType) {
        List<Camera.Size> sizes = params.getSupportedPictureSizes();
        CameraSizeUtils.sortBySizeDescending(sizes);
        List<Camera.Size> picked = CameraSizeUtils.filterByAspectRatio(sizes, aspectRatioType);
        if (picked.size() == 0) {
            picked = aspectRatioType == 3 ? CameraSizeUtils.filterByAspectRatio(sizes, 1) : sizes;
        }
        params.setPictureSize(picked.get(0).width, picked.get(0).height);
        Logger.info("CameraLoader", "set picture size " + picked.get(0).width + "x" + picked.get(0).height
                + ", " + CameraSizeUtils.getAspectRatioName(CameraSizeUtils.getAspectRatioType(picked.get(0))));
    }

    private void setPreviewSize(Camera.Parameters params, int surfaceWidth, int surfaceHeight) {
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        CameraSizeUtils.sortBySizeDescending(sizes);
        // Width and height are passed swapped, so the target ratio is surfaceHeight/surfaceWidth
        // and heights are compared against surfaceWidth; a 1080x1920 surface targets ratio
        // 1920/1080 and height 1080.
        Camera.Size size = chooseOptimalSize(sizes, surfaceHeight, surfaceWidth);
        params.setPreviewSize(size.width, size.height);
        Logger.info("CameraLoader", "set preview size " + size.width + "x" + size.height
                + ", " + CameraSizeUtils.getAspectRatioName(CameraSizeUtils.getAspectRatioType(size)));
    }

    private static int clamp(int x, int min, int max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    private static int clampCoordinate(int x) {
        return clamp(x, -1000, 1000);
    }

    /**
     * Combines display rotation and sensor orientation into the degrees for setDisplayOrientation.
     * Front camera with orientation 270 at rotation 0: (270+0)%360 = 270, then (360-270)%360 = 90.
     * Back camera with orientation 90 at rotation 90: (90-90+360)%360 = 0.
     */
    public int getDisplayOrientation(Context context, int cameraId) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result = 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    public void setUpCamera() {
        long start = System.currentTimeMillis();
        openCamera(cameraId);
        Logger.debug("CameraLoader", "setUpCamera cost " + (System.currentTimeMillis() - start));
    }

    /**
     * Sets display orientation and, only when the driver lists it, continuous-picture focus.
     * Preview and picture sizes keep driver defaults until updateSizes runs.
     */
    public void openCamera(int cameraId) {
        camera = openCameraSafely(cameraId);
        if (camera != null) {
            camera.setDisplayOrientation(getDisplayOrientation(context, cameraId));
            Camera.Parameters cameraParams = camera.getParameters();
            if (cameraParams.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(cameraParams);
        } else {
            Logger.error("CameraLoader", "Camera cannot open, check camera permission!!!");
        }
    }

    /**
     * The preview has to be stopped before its size changes, so a running preview is stopped here
     * and the caller must call startPreview again. Does nothing without a camera.
     */
    public void updateSizes(int previewWidth, int previewHeight, int aspectRatioType) {
        if (camera == null) {
            return;
        }
        if (isPreviewing()) {
            stopPreview();
        }
        Camera.Parameters params = camera.getParameters();
        setPreviewSize(params, previewWidth, previewHeight);
        setPictureSize(params, aspectRatioType);
        camera.setParameters(params);
    }

    public void takePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback rawCallback, Camera.PictureCallback pictureCallback) {
        if (camera != null) {
            camera.takePicture(shutterCallback, rawCallback, pictureCallback);
        }
    }

    public void startPreview(SurfaceHolder holder, Camera.PreviewCallback previewCallback) {
        if (camera != null) {
            long start = System.currentTimeMillis();
            try {
                // Clears any old callback and stops a preview that may be running; errors here are
                // printed and ignored so the restart below still runs.
                camera.setPreviewCallback(null);
                Logger.debug("CameraLoader", "startPreview 1: " + (System.currentTimeMillis() - start));
                camera.stopPreview();
                Logger.debug("CameraLoader", "startPreview 2: " + (System.currentTimeMillis() - start));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                camera.setPreviewDisplay(holder);
                Logger.debug("CameraLoader", "startPreview 3: " + (System.currentTimeMillis() - start));
                if (previewCallback != null) {
                    camera.setPreviewCallback(previewCallback);
                    Logger.debug("CameraLoader", "startPreview 4: " + (System.currentTimeMillis() - start));
                }
                camera.startPreview();
                Logger.debug("CameraLoader", "startPreview 5: " + (System.currentTimeMillis() - start));
                // Set only after startPreview returns; on any exception the flag keeps its old
                // value and an analytics event is logged.
                previewing = true;
            } catch (Exception e) {
                e.printStackTrace();
                Analytics.logEvent("exception", "function", "startPreview");
            }
        }
    }

    /**
     * Maps the touch to a focus rect, cancels running focus, and uses that rect as the single
     * focus and metering area at weight 1000 before one autoFocus. Returns true only when focus
     * areas are supported and nothing up to autoFocus threw; returns false without a camera.
     */
    public boolean focusAt(View touchView, float x, float y) {
        boolean isFocusAreasSupported = false;
        if (camera == null) {
            return isFocusAreasSupported;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        boolean frontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        Rect focusRect = calculateFocusRect(touchView, x, y, 1f, info.orientation, frontFacing);

        try {
            // stop continuous focusing and set new focus area
            camera.cancelAutoFocus();

            // get Camera parameters
            Camera.Parameters params = camera.getParameters();

            // set the focus area
            if (params.getMaxNumFocusAreas() <= 0) {
                Logger.warn("CameraLoader", "focus areas not supported");
            } else {
                // set new focus areas
                List<Camera.Area> focusAreas = new ArrayList<>();
                focusAreas.add(new Camera.Area(focusRect, 1000));
                params.setFocusAreas(focusAreas);
                // set the metering area to the same focus area as well
                params.setMeteringAreas(focusAreas);
                // Auto is the mode that focuses once on the areas; set only when listed, as in openCamera.
                if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                camera.setParameters(params);
                // Runs on completion without checking success and switches to continuous-video
                // focus when listed, so the camera keeps refocusing after the tap.
                camera.autoFocus((success, camera) -> {
                    Logger.warn("CameraLoader", "auto focus success");
                    Camera.Parameters parametersNew = camera.getParameters();
                    if (parametersNew.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        parametersNew.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    }
                    camera.setParameters(parametersNew);
                });
                isFocusAreasSupported = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFocusAreasSupported;
    }

    /**
     * Returns null instead of throwing when the provider fails, for example when the camera is
     * busy or permission is missing.
     */
    public Camera openCameraSafely(int cameraId) {
        final Camera cam;
        try {
            cam = cameraProvider.openCamera(cameraId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return cam;
    }

    public void release() {
        releaseCamera();
    }

    public int getCameraId() {
        return cameraId;
    }

    public Camera.Parameters getParameters() {
        if (camera != null) {
            return camera.getParameters();
        } else {
            return null;
        }
    }

    /**
     * Reads device info for the stored cameraId on each call, so it works without an open camera.
     */
    public boolean isFrontFacing() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public void switchToNextCamera() {
        releaseCamera();
        // Wraps around: with 2 cameras, id 1 becomes 0. The preview is not restarted, so the
        // caller must size and start it again.
        cameraId = (cameraId + 1) % cameraProvider.getCameraCount();
        openCamera(cameraId);
    }

    public void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before release so no frame callback targets the released
            // camera.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public boolean isPreviewing() {
        return camera != null && previewing;
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
            previewing = false;
        }
    }
}
