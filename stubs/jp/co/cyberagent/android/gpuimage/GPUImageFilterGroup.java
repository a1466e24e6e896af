// Plain stand-in for GPUImage's GPUImageFilterGroup (a GL renderer): the filters it would run one
// after the other, each on the previous one's output, kept in the order they are added.
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters = new ArrayList<>();

    /**
     * A null filter is added to the list here, unlike GPUImage, which returns without adding it.
     */
    public void addFilter(GPUImageFilter filter) {
        filters.add(filter);
    }

    public List<GPUImageFilter> getFilters() {
        return filters;
    }
}
