package com.garvevik.nature;

import android.content.Context;

/**
 * A screen whose items each open the activity named at the same position.
 */
public interface ActivityNavigator {
    String[] getClassNamesArray(Context context);
}
