package com.garvevik.nature;

import android.databinding.ViewDataBinding;

/**
 * Fills a dashboard item's views.
 */
public interface ItemBindingUtils {
    void bindItem(ViewDataBinding binding, String title);
}
