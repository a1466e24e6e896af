// Plain stand-in for GPUImage's GPUImageNativeLibrary (a GL renderer's native helpers), done in
// Java: YUVtoARBG turns an NV21 frame (width x height luma bytes, then one V,U byte pair for each
// 2x2 block) into one packed ARGB int per pixel, with the BT.601 video-range formulas.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageNativeLibrary {
    public static void YUVtoARBG(byte[] yuv, int width, int height, int[] out) {
        int frameSize = width * height;
        for (int row = 0; row < height; row++) {
            int uv = frameSize + (row >> 1) * width;
            for (int col = 0; col < width; col++) {
                float y = 1.164f * Math.max((yuv[row * width + col] & 0xff) - 16, 0);
                int pair = uv + (col & ~1);
                float v = (yuv[pair] & 0xff) - 128;
                float u = (yuv[pair + 1] & 0xff) - 128;
                int r = clamp(y + 1.596f * v);
                int g = clamp(y - 0.813f * v - 0.391f * u);
                int b = clamp(y + 2.018f * u);
                out[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
    }

    private static int clamp(float value) {
        return Math.min(255, Math.max(0, Math.round(value)));
    }
}
