/*
 * Gets the clicked view and its holder, so the click handler can read the item's position.
 */
package com.garvevik.nature;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View v, ViewHolder holder);
}
