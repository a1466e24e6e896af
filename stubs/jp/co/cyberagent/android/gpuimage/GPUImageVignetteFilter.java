// Plain stand-in for GPUImage's GPUImageVignetteFilter (a GL renderer): it keeps the centre,
// colour (r, g, b in 0..1), start and end it is given; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

public class GPUImageVignetteFilter extends GPUImageFilter {
    private final PointF center;
    private final float[] color;
    private final float start;
    private final float end;

    public GPUImageVignetteFilter(PointF center, float[] color, float start, float end) {
        this.center = center;
        this.color = color;
        this.start = start;
        this.end = end;
    }
}
