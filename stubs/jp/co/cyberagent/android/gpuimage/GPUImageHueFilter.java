// Plain stand-in for GPUImage's GPUImageHueFilter (a GL renderer): it keeps the hue it is given; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHueFilter extends GPUImageFilter {
    private final float hue;

    public GPUImageHueFilter(float hue) {
        this.hue = hue;
    }
}
