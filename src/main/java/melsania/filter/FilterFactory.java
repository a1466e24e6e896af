/*
 * Builds two filter chains as GPUImageFilterGroup objects from this package's filters. Each chain
 * runs its filters in the order they are added. createNaturalFilter applies a lookup-table pass, a
 * saturation pass and two smoothing passes, all scaled by one smooth value. createBeautyFilter
 * applies a dodge blend and a fix pass, then a vertical and a horizontal Gaussian blur. It
 * finishes with a soft-light blend against the caller's bitmap and a contrast lookup, both scaled
 * by intensity.
 */
package melsania.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.res.R;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class FilterFactory {

    public static GPUImageFilterGroup createNaturalFilter(final Context context, final Bitmap dodgeBitmap, float smooth) {
        LookupTableFilter filter1 = new LookupTableFilter(smooth);
        filter1.setBitmap(BitmapFactory.decodeStream(context.getResources().openRawResource(R.raw.t047l)));
        // The ratio is 10 * smooth truncated toward zero, so smooth 0.75 gives 7. SaturationFilter
        // negates this value before it reaches the shader.
        SaturationFilter filter2 = new SaturationFilter((int) (10 * smooth));
        filter2.setBitmap(BitmapFactory.decodeStream(context.getResources().openRawResource(R.raw.naturalsaturationtable)));
        SmoothFilter filter3 = new SmoothFilter(720, 1080,  smooth, 13, 1.0f);
        SmoothFilter filter4 = new SmoothFilter(720, 1080,  smooth, 13, 1.3f);
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(filter1);
        filterGroup.addFilter(filter2);
        filterGroup.addFilter(filter3);
        filterGroup.addFilter(filter4);
        return filterGroup;
    }

    public static GPUImageFilterGroup createBeautyFilter(final Context context,
                                       final Bitmap dodgeBitmap,float intensity) {
        DodgeBlendFilter dodgeBlendFilter = new DodgeBlendFilter(0.0f);
        BinmapFixFilter binmapFixFilter = new BinmapFixFilter();
        // The blur takes 20 taps on each side with sigma 10 and texel size 1/360 by 1/540.
        // Direction 1 blurs vertically, and mix 1 replaces each pixel fully with the blurred
        // color.
        GaussianBlurFilter gaussianBlurFilter1 = new GaussianBlurFilter(
                20, 10, 360, 540, 1, 1);
        // Direction 0 blurs horizontally, which completes a separable 2D blur together with the
        // previous pass.
        GaussianBlurFilter gaussianBlurFilter2 = new GaussianBlurFilter(
                20, 10, 360, 540, 0, 1);
        SoftLightFilter soft_light_filter = new SoftLightFilter(intensity);
        soft_light_filter.setBitmap(dodgeBitmap, false);
        // The contrast is intensity * 15 truncated. For example, intensity 0.6 gives 9, which
        // reads lookup row (9 + 150) / 300 = 0.53.
        ContrastFilter contrast_filter = new ContrastFilter(context,
                (int) (intensity * 15), R.drawable.bmapfix);

        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(dodgeBlendFilter);
        filterGroup.addFilter(binmapFixFilter);
        filterGroup.addFilter(gaussianBlurFilter1);
        filterGroup.addFilter(gaussianBlurFilter2);
        filterGroup.addFilter(soft_light_filter);
        filterGroup.addFilter(contrast_filter);

        return filterGroup;

    }
}
