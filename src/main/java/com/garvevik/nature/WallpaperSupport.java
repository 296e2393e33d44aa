package com.garvevik.nature;

import android.app.Activity;
import android.content.Intent;

/**
 * How the photo screens set a wallpaper.
 */
final class WallpaperSupport {

    private WallpaperSupport() {
    }

    /**
     * Whether a saved copy is offered to "set as" apps (ATTACH_DATA) rather than set directly,
     * also on systems older than API 9.
     */
    static boolean isAttachPreferred() {
        return true;
    }

    /**
     * Whether the system's wallpaper picker takes over when no app accepts ATTACH_DATA; without
     * it, the photo is set directly.
     */
    static boolean hasCustomHandler() {
        return false;
    }

    static void launchCustomHandler(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
