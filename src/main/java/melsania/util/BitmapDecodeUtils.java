/*
 * Decodes in two passes: a bounds-only pass reads the image size, then a second pass decodes with
 * the chosen sample size.
 */
package melsania.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecodeUtils {
    /**
     * Decodes with the largest power-of-two sample size that keeps both sides at least width x
     * height; e.g. 4000x3000 for 1080x720 decodes at 2 to 2000x1500, as 4 would give 1000 < 1080.
     */
    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Integer division keeps doubling the sample while halving still meets both targets; an
        // unreadable file leaves outWidth at -1, so the loop never runs, the sample stays 1 and
        // the second decode returns null.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
