package com.ss.android.cherrycamera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.ss.android.cherrycamera.model.EffectEntry;
import com.ss.android.cherrycamera.photo.LookupTableHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/** The filter chain EffectFilterFactory builds for an effect. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectFilterFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Bitmap image = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);

    private static List<Class<?>> types(GPUImageFilter group) {
        List<Class<?>> types = new ArrayList<>();
        for (GPUImageFilter filter : ((GPUImageFilterGroup) group).getFilters()) {
            types.add(filter.getClass());
        }
        return types;
    }

    @Test
    public void chainFollowsTheEffectWithTheBuiltInLookupTableLast() throws Exception {
        EffectEntry effect = EffectEntry.builder().name("Breeze").lookupAsset("Breeze.jpg").defaultVignette().build();
        effect.contrast = 1.1f;
        effect.shadows = 0.2f;
        effect.fake_hdr = 0.5f;
        effect.face_auto_beauty = 0.6f;

        GPUImageFilter filter = EffectFilterFactory.createEffectFilter(context, effect, image);
        List<Class<?>> expected = new ArrayList<>();
        expected.add(GPUImageContrastFilter.class);
        expected.add(GPUImageHighlightShadowFilter.class);
        // The beauty and the natural filter are groups of their own (melsania.filter.FilterFactory).
        expected.add(GPUImageFilterGroup.class);
        expected.add(GPUImageFilterGroup.class);
        expected.add(GPUImageVignetteFilter.class);
        expected.add(GPUImageLookupFilter.class);
        assertEquals(expected, types(filter));

        Bitmap table = ((GPUImageLookupFilter) ((GPUImageFilterGroup) filter).getFilters().get(5)).getBitmap();
        try (InputStream asset = context.getAssets().open("Breeze.jpg")) {
            assertTrue(table.sameAs(BitmapFactory.decodeStream(asset)));
        }
    }

    @Test
    public void storedLookupTableIsUsedOnlyForItsNameAndMd5() {
        Bitmap png = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        png.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        png.compress(Bitmap.CompressFormat.PNG, 100, out);
        EffectEntry.LookupTable stored = new EffectEntry.LookupTable();
        stored.name = "Warm";
        stored.md5 = "md5-1";
        stored.content = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        LookupTableHelper.getOrSaveLookupTable(stored);

        EffectEntry effect = EffectEntry.builder().name("Warm").build();
        effect.lookup_table = new EffectEntry.LookupTable();
        effect.lookup_table.name = "Warm";
        effect.lookup_table.md5 = "md5-1";
        GPUImageFilter filter = EffectFilterFactory.createEffectFilter(context, effect, image);
        Bitmap table = ((GPUImageLookupFilter) ((GPUImageFilterGroup) filter).getFilters().get(0)).getBitmap();
        assertTrue(table.sameAs(png));

        // Another md5 finds no row: nothing is added, so a plain pass-through filter comes back.
        effect.lookup_table.md5 = "md5-2";
        filter = EffectFilterFactory.createEffectFilter(context, effect, image);
        assertFalse(filter instanceof GPUImageFilterGroup);
    }
}
