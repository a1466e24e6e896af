// Plain stand-in for GPUImage's GPUImageBrightnessFilter (a GL renderer): it keeps the brightness it is given; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBrightnessFilter extends GPUImageFilter {
    private final float brightness;

    public GPUImageBrightnessFilter(float brightness) {
        this.brightness = brightness;
    }
}
