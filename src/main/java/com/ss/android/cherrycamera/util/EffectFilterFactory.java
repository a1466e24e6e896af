/*
 * Builds one GPUImage filter from an EffectEntry by adding a filter for each adjustment the entry
 * sets, in a fixed order, to a GPUImageFilterGroup that applies them one after another. Simple
 * adjustments map directly onto library filters, and highlights and shadows share one filter.
 * Vignette, tone curves and the lookup table are each built in their own try block, so a bad
 * color, curve or image drops that stage and the rest of the effect is still returned. When the
 * entry sets nothing, a plain pass-through GPUImageFilter is returned instead of an empty group.
 */
package com.ss.android.cherrycamera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.Base64;

import com.ss.android.cherrycamera.model.EffectEntry;
import com.ss.android.cherrycamera.model.LookupTableEntry;
import com.ss.android.cherrycamera.model.LookupTableEntry_Table;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;
import melsania.filter.FilterFactory;

public class EffectFilterFactory {
    /**
     * The image is used only by the two FilterFactory stages. The order of the if blocks below is
     * the order in which the group applies the filters, so reordering them changes the rendered
     * result.
     */
    public static GPUImageFilter createEffectFilter(Context context, EffectEntry effectEntry, Bitmap image) {
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();

        if (effectEntry.contrast != null) {
            filterGroup.addFilter(new GPUImageContrastFilter(effectEntry.contrast));
        }

        if (effectEntry.brightness != null) {
            filterGroup.addFilter(new GPUImageBrightnessFilter(effectEntry.brightness));
        }

        if (effectEntry.sharpness != null) {
            filterGroup.addFilter(new GPUImageSharpenFilter(effectEntry.sharpness));
        }

        if (effectEntry.saturation != null) {
            filterGroup.addFilter(new GPUImageSaturationFilter(effectEntry.saturation));
        }

        if (effectEntry.hue != null) {
            filterGroup.addFilter(new GPUImageHueFilter(effectEntry.hue));
        }

        if (effectEntry.white_balance != null) {
            // The second argument is the tint, fixed at 0, so only the temperature comes from the
            // entry.
            filterGroup.addFilter(new GPUImageWhiteBalanceFilter(effectEntry.white_balance, 0));
        }

        if (effectEntry.exposure != null) {
            filterGroup.addFilter(new GPUImageExposureFilter(effectEntry.exposure));
        }

        // One filter carries both values; a value left null keeps the filter's own default.
        if (effectEntry.highlights != null || effectEntry.shadows != null) {
            GPUImageHighlightShadowFilter highlightShadowFilter = new GPUImageHighlightShadowFilter();

            if (effectEntry.highlights != null) {
                highlightShadowFilter.setHighlights(effectEntry.highlights);
            }

            if (effectEntry.shadows != null) {
                highlightShadowFilter.setShadows(effectEntry.shadows);
            }

            filterGroup.addFilter(highlightShadowFilter);
        }

        if (effectEntry.fake_hdr != null) {
            // Both FilterFactory stages receive the source image together with the entry's value.
            filterGroup.addFilter(FilterFactory.createBeautyFilter(context, image, effectEntry.fake_hdr));
        }

        if (effectEntry.face_auto_beauty != null) {
            filterGroup.addFilter(FilterFactory.createNaturalFilter(context, image, effectEntry.face_auto_beauty));
        }

        if (effectEntry.vignette != null) {
            try {
                // Color.parseColor throws on an unrecognized color string, which drops the
                // vignette. Channels are scaled to 0..1, so "#FF8000" gives 1.0, about 0.502 and
                // 0.0.
                int color = Color.parseColor(effectEntry.vignette.color);
                float[] vignetteColor = {(float) Color.red(color) / 255.0f, (float) Color.green(color) / 255.0f, (float) Color.blue(color) / 255.0f};
                filterGroup.addFilter(new GPUImageVignetteFilter(new PointF(effectEntry.vignette.px, effectEntry.vignette.py), vignetteColor, effectEntry.vignette.start, effectEntry.vignette.end));
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        if (effectEntry.acvs != null) {
            try {
                // Each curve is stored as Base64 text and becomes its own tone curve filter. An
                // exception on one curve ends the loop, keeping the curves already added and
                // skipping the rest.
                for (EffectEntry.ACV acv : effectEntry.acvs) {
                    GPUImageToneCurveFilter gpuImageFilter = new GPUImageToneCurveFilter();
                    byte[] data = Base64.decode(acv.content, Base64.DEFAULT);
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
                    gpuImageFilter.setFromCurveFileInputStream(inputStream);
                    inputStream.close();
                    filterGroup.addFilter(gpuImageFilter);
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }


        if (effectEntry.lookup_table != null) {
            try {

                Bitmap lookUpBitmap = null;

                // A built-in table is read from the app assets by path. Otherwise the stored table
                // is looked up by effect name and md5 together, so a row saved under a different
                // md5 is not used.
                if (effectEntry.lookup_table.bulit_in != null) {
                    InputStream is = context.getAssets().open(effectEntry.lookup_table.bulit_in);
                    lookUpBitmap = BitmapFactory.decodeStream(is);
                    is.close();
                } else {
                    LookupTableEntry lookupTableEntry = com.raizlabs.android.dbflow.sql.language.SQLite.select().from(LookupTableEntry.class).where(LookupTableEntry_Table.name.eq(effectEntry.name)).and(LookupTableEntry_Table.md5.eq(effectEntry.lookup_table.md5)).querySingle();
                    // If no row matches, or the bytes don't decode to an image, lookUpBitmap stays
                    // null and no lookup stage is added.
                    if (lookupTableEntry != null) {
                        byte[] data = lookupTableEntry.content.getBlob();
                        lookUpBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    }
                }

                if (lookUpBitmap != null) {
                    GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
                    lookupFilter.setBitmap(lookUpBitmap);
                    filterGroup.addFilter(lookupFilter);
                }

            } catch (Exception ignore) {
                ignore.printStackTrace();
            }

        }

        if (filterGroup.getFilters() == null || filterGroup.getFilters().size() == 0) {
            return new GPUImageFilter();
        } else {
            return filterGroup;
        }
    }
}
