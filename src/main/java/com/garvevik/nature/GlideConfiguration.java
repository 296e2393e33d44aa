package com.garvevik.nature;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Glide configuration: decodes images as ARGB_8888.
 */

public class GlideConfiguration implements a {

  /**
   * Applies the decode format to the Glide builder.
   */
  @Override public final void a(GlideBuilder builder) {
    // ARGB_8888 uses four bytes per pixel, twice RGB_565.
    builder.decodeFormat = DecodeFormat.PREFER_ARGB_8888;
  }

}
