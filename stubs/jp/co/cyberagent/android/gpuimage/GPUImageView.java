// Plain stand-in for GPUImage's GPUImageView (a GL renderer's view): a view that shows the image
// it is given. As nothing is rendered, the image is shown and captured unfiltered.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GPUImageView extends ImageView {
    private final GPUImage gpuImage;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gpuImage = new GPUImage(context);
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        setImageBitmap(bitmap);
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    // The rendered image at width x height.
    public Bitmap capture(int width, int height) {
        // This works from any thread here, unlike GPUImage, which throws IllegalStateException
        // when capture is called from the UI thread.
        return Bitmap.createScaledBitmap(gpuImage.getBitmapWithFilterApplied(), width, height, true);
    }
}
