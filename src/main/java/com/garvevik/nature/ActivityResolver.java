package com.garvevik.nature;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Reads another activity's theme before that activity is started.
 */
final class ActivityResolver {

    private ActivityResolver() {
    }

    /**
     * The theme that the manifest gives the activity of that class (or the app's theme); the
     * context's own theme when no such activity is declared.
     */
    static Resources.Theme forClassName(Context context, String className) {
        final Resources.Theme theme = context.getResources().newTheme();
        try {
            theme.applyStyle(context.getPackageManager()
                    .getActivityInfo(new ComponentName(context, className), 0).getThemeResource(), true);
        } catch (PackageManager.NameNotFoundException e) {
            theme.setTo(context.getTheme());
        }
        return theme;
    }

    /**
     * The resource that the theme's attribute names, or 0.
     */
    static int getResourceId(Resources.Theme theme, int attr) {
        final TypedValue value = new TypedValue();
        return theme.resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }
}
