// Plain stand-in for GPUImage's GPUImageSaturationFilter (a GL renderer): it keeps the saturation it is given; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {
    private final float saturation;

    public GPUImageSaturationFilter(float saturation) {
        this.saturation = saturation;
    }
}
