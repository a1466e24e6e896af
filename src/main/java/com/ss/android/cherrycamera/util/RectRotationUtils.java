/*
 * Rotates two rectangles by the same angle, then moves both so the first starts at the origin and
 * the second keeps its offset from it.
 */
package com.ss.android.cherrycamera.util;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class RectRotationUtils {
    public static void rotateRects(int angle, Rect rect0, Rect rect1) {
        Matrix matrix = new Matrix();

        // angle是旋转角度
        matrix.setRotate(-angle);

        RectF rectF0 = new RectF(rect0);
        RectF rectF1 = new RectF(rect1);
        matrix.mapRect(rectF0);
        matrix.mapRect(rectF1);

        matrix.reset();
        // rect0 移动到左上角
        matrix.setTranslate(-rectF0.left, -rectF0.top);
        matrix.mapRect(rectF0);
        matrix.mapRect(rectF1);


        rect0.set((int) rectF0.left, (int) rectF0.top, (int) rectF0.right, (int) rectF0.bottom);
        rect1.set((int) rectF1.left, (int) rectF1.top, (int) rectF1.right, (int) rectF1.bottom);

    }
}
