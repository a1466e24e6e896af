// Plain stand-in for GPUImage's GPUImageSharpenFilter (a GL renderer): it keeps the sharpness it is given; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSharpenFilter extends GPUImageFilter {
    private final float sharpness;

    public GPUImageSharpenFilter(float sharpness) {
        this.sharpness = sharpness;
    }
}
