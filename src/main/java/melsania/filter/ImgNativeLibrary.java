/*
 * Loads native library face_align. It declares static natives that work on an object handle kept
 * as a long: nativeCreateObject returns the handle, and the other three methods take it as their
 * first argument.
 */
package melsania.filter;

import android.graphics.Bitmap;

/**
 * Wrapper for the native face-alignment library.
 */
public class ImgNativeLibrary {
    static {
        System.loadLibrary("face_align");
    }

    public static native long nativeCreateObject();

    public static native boolean nativeInit(long object, String modelPath, int maxImageSize);

    public static native void nativeRelease(long object);

    public static native int nativeFaceAlignment(long object, final Bitmap bitmap,
                                                 float[] points_array,float []oblique_array);
}
