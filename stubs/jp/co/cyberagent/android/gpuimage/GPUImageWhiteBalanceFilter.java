// Plain stand-in for GPUImage's GPUImageWhiteBalanceFilter (a GL renderer): it keeps the
// temperature and tint it is given; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageWhiteBalanceFilter extends GPUImageFilter {
    private final float temperature;
    private final float tint;

    public GPUImageWhiteBalanceFilter(float temperature, float tint) {
        this.temperature = temperature;
        this.tint = tint;
    }
}
