// Plain stand-in for GPUImage's GPUImageContrastFilter (a GL renderer): it keeps the contrast it is given; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {
    private final float contrast;

    public GPUImageContrastFilter(float contrast) {
        this.contrast = contrast;
    }
}
