// Plain stand-in for GPUImage's GPUImageLookupFilter (a GL renderer): a two-input filter whose
// bitmap (setBitmap) is the colour lookup table. The table is kept; like every filter here it
// renders the image unchanged.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageLookupFilter extends GPUImageTwoInputFilter {
    public GPUImageLookupFilter() {
        super(NO_FILTER_FRAGMENT_SHADER);
    }
}
