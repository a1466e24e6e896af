/*
 * Sorts camera sizes into aspect types 1, 2 and 3, filters and orders size lists by that type, and
 * computes the largest box of a target ratio that fits inside a source size.
 */
package com.ss.android.cherrycamera.util;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraSizeUtils {

    /**
     * 获得宽高比类型: 1 为 4:3, 2 为 16:9, 3 为 1:1
     */
    public static int getAspectRatioType(int width, int height) {
        // Anything within 0.05 of 4:3 is type 1, and any larger ratio is type 2. Any smaller ratio
        // is type 3, so 5:4 (1.25) is type 3 as well as true 1:1.
        double targetRatio = (double) height / (double) width;  // cam size

        if (Math.abs(targetRatio - 4.0 / 3.0) < 0.05) {
            return 1;
        }

        if (targetRatio > 4.0 / 3.0) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * 获得相机尺寸的宽高比类型
     */
    public static int getAspectRatioType(Camera.Size size) {
        // The arguments are swapped, so the ratio is width / height: 1920x1080 gives 1.78, type 2,
        // and 640x480 gives 1.33, type 1.
        return getAspectRatioType(size.height, size.width);
    }

    public static String getAspectRatioName(int aspectType) {
        String result;
        switch (aspectType) {
            case 1:
                result = "4:3";
                break;
            case 2:
                result = "16:9";
                break;
            case 3:
                result = "1:1";
                break;
            default:
                result = "unknown";
                break;
        }
        return result;
    }

    public static List<Camera.Size> filterByAspectRatio(List<Camera.Size> sizes, int aspectRatioType) {
        List<Camera.Size> filteredList = new ArrayList<>();
        for (Camera.Size size : sizes) {
            if (getAspectRatioType(size) == aspectRatioType) {
                filteredList.add(size);
            }
        }
        return filteredList;
    }

    public static void sortBySizeDescending(List<Camera.Size> sizes) {
        // Sorts the given list in place by pixel count, largest first.
        Collections.sort(sizes, (lhs, rhs) -> (rhs.width * rhs.height) - (lhs.width * lhs.height));
    }

    public static int[] computeFitSize(int srcWidth, int srcHeight, int targetWidth, int targetHeight) {
        float newWidth;
        float newHeight;
        // Keeps the source side that limits the fit and derives the other side from the target
        // ratio. For source 1000x800 and target 16x9, 0.016 is not below 0.01125, so width stays
        // 1000 and height is 1000 / 16 * 9 = 562.5, rounded to 563.
        if ((float) targetWidth / (float) srcWidth < (float) targetHeight / (float) srcHeight) {
            newHeight = srcHeight;
            newWidth = srcHeight / (float) targetHeight * (float) targetWidth;
        } else {
            newWidth = srcWidth;
            newHeight = (srcWidth / (float) targetWidth) * targetHeight;
        }
        return new int[]{Math.round(newWidth), Math.round(newHeight)};
    }
}
