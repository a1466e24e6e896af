// Plain stand-in for GPUImage's GPUImage (a GL renderer; GPUImage 1.x is not served). It holds the
// image and the filter; with no GL here, rendering gives the image back unfiltered.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

public class GPUImage {
    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    /**
     * The context is ignored here, unlike GPUImage, which throws IllegalStateException when the
     * device lacks OpenGL ES 2.0.
     */
    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    // A new bitmap, as a render would give: the caller may recycle it and the image apart.
    public Bitmap getBitmapWithFilterApplied() {
        return image.copy(image.getConfig(), true);
    }

    public void deleteImage() {
        image = null;
    }

    // Answers once per filter, in the filters' order, each time with a new bitmap.
    public static void getBitmapForMultipleFilters(Bitmap bitmap, List<GPUImageFilter> filters,
                                                   ResponseListener<Bitmap> listener) {
        for (int i = 0; i < filters.size(); i++) {
            listener.response(bitmap.copy(bitmap.getConfig(), true));
        }
    }

    public interface ResponseListener<T> {
        void response(T item);
    }
}
