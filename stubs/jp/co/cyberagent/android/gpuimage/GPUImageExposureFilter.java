// Plain stand-in for GPUImage's GPUImageExposureFilter (a GL renderer): it keeps the exposure it is given; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {
    private final float exposure;

    public GPUImageExposureFilter(float exposure) {
        this.exposure = exposure;
    }
}
