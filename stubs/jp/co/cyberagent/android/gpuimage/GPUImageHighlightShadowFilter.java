// Plain stand-in for GPUImage's GPUImageHighlightShadowFilter (a GL renderer): it keeps the
// highlights and shadows set on it (1 and 0 leave the image as it is); nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHighlightShadowFilter extends GPUImageFilter {
    private float highlights = 1f;
    private float shadows = 0f;

    public void setHighlights(float highlights) {
        this.highlights = highlights;
    }

    public void setShadows(float shadows) {
        this.shadows = shadows;
    }
}
