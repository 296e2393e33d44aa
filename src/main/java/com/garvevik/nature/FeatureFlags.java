package com.garvevik.nature;

/**
 * Features that this build of the app leaves out.
 */
final class FeatureFlags {

    private FeatureFlags() {
    }

    static boolean isWallpaperDisabled() {
        return false;
    }
}
