package com.garvevik.nature;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The stored layout of the photo index (0 list, 1 grid), grid when nothing is stored.
 */
final class ColumnSettings {

    static final String KEY_LAYOUT = "photo_index_layout";

    private ColumnSettings() {
    }

    static int load(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_LAYOUT, 1);
    }
}
