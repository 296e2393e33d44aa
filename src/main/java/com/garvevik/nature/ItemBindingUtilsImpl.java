/*
 * Sets the item's title. The binding must be a DashboardItemBinding, or the cast throws
 * ClassCastException.
 */
package com.garvevik.nature;

import android.databinding.ViewDataBinding;

import com.garvevik.nature.databinding.DashboardItemBinding;

public class ItemBindingUtilsImpl implements ItemBindingUtils {

    @Override
    public void bindItem(ViewDataBinding binding, String title) {
        ((DashboardItemBinding) binding).itemTitle.setText(title);
    }
}
