package com.garvevik.nature;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 * Glide configuration: decodes images as ARGB_8888.
 */

public class GlideConfiguration implements GlideModule {

  /**
   * Applies the decode format to the Glide builder.
   */
  @Override public final void applyOptions(Context context, GlideBuilder builder) {
    // ARGB_8888 uses four bytes per pixel, twice RGB_565.
    builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
  }

  @Override public void registerComponents(Context context, Glide glide) {
  }

}
