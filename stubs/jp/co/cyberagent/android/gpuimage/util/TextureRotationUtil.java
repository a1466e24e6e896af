// Plain stand-in for GPUImage's util.TextureRotationUtil (a GL renderer's texture coordinates):
// the four corners' (x, y) for a rotation, flipped as asked.
package jp.co.cyberagent.android.gpuimage.util;

import jp.co.cyberagent.android.gpuimage.Rotation;

public class TextureRotationUtil {
    // Bottom-left, bottom-right, top-left, top-right of the texture, unrotated.
    private static final float[] TEXTURE_NO_ROTATION = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coords = TEXTURE_NO_ROTATION.clone();
        for (int i = 0; i < coords.length; i += 2) {
            if (flipHorizontal) {
                coords[i] = 1f - coords[i];
            }
            if (flipVertical) {
                coords[i + 1] = 1f - coords[i + 1];
            }
        }
        return coords;
    }
}
