/*
 * Glide module that asks Glide to decode images as ARGB_8888, which uses 32 bits per pixel with
 * alpha, and registers no extra components.
 */
package com.ss.android.cherrycamera;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class CherryCamGlideModule implements GlideModule {
    @Override
    public void registerComponents(Context context, Glide glide) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder glideBuilder) {
        glideBuilder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }
}
