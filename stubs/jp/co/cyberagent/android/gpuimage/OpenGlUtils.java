// Plain stand-in for GPUImage's OpenGlUtils (a GL renderer's helpers). There is no GL context here,
// so nothing is uploaded and the texture id given is given back.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class OpenGlUtils {
    public static final int NO_TEXTURE = -1;

    /**
     * The recycle flag is ignored here; GPUImage recycles the bitmap when asked and returns a new
     * texture id for NO_TEXTURE.
     */
    public static int loadTexture(Bitmap bitmap, int usedTexId, boolean recycle) {
        return usedTexId;
    }
}
