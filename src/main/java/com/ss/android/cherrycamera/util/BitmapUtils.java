/*
 * Bitmap helpers that reshape photos and save them as JPEG files: a centered square crop, a
 * uniform scale that covers a target size, and a save that reports success as a boolean.
 */
package com.ss.android.cherrycamera.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    public static Bitmap cropToSquare(Bitmap photo) {
        // The square side is the shorter dimension, centered on the longer one. For 400x300 the
        // offset is 200 - 150 = 50, giving a 300x300 square that starts at x 50.
        if (photo.getWidth() >= photo.getHeight()) {
            return Bitmap.createBitmap(photo, photo.getWidth() / 2 - photo.getHeight() / 2, 0, photo.getHeight(), photo.getHeight());

        } else {
            return Bitmap.createBitmap(photo, 0, photo.getHeight() / 2 - photo.getWidth() / 2, photo.getWidth(), photo.getWidth());
        }
    }

    public static Bitmap scaleToCover(Bitmap photo, int width, int height) {
        Matrix matrix = new Matrix();
        // Taking the larger ratio makes both sides reach at least the target. For 400x300 into
        // 200x200 the scale is max(0.5, 0.667), so the whole source becomes about 267x200 and
        // nothing is cut off here.
        float tmpScale = Math.max((float) width / (float) photo.getWidth(), (float) height / (float) photo.getHeight());
        matrix.postScale(tmpScale, tmpScale);
        matrix.postTranslate((width - tmpScale * photo.getWidth()) / 2.0f, (height - tmpScale * photo.getHeight()) / 2.0f);
        return Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
    }

    /**
     * 保存bitmap (JPEG)
     */
    public static boolean saveBitmap(Bitmap bitmap, String filename, int quality) {
        // Only FileNotFoundException is caught; the stream is still closed in finally if compress
        // throws. A failed write, such as on a full disk, makes compress return false.
        boolean success = false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filename);
            success = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }
}
