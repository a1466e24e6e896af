/*
 * Loads native library cdf on first use of the class and exposes two static native bitmap
 * routines.
 */
package melsania.filter;

import android.graphics.Bitmap;

public class CDFLibrary {
    static {
        System.loadLibrary("cdf");
    }

    public native static int getCDFBitmap(Bitmap input, Bitmap output);
    public native static int GetImageMaxMinLum(Bitmap input, int [] maxLum,int[] minLum);
}
