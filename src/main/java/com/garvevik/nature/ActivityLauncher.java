/*
 * Both methods hand the activity start to the gate in AdLoader as a Runnable, so the gate's state
 * decides when the start happens.
 */
package com.garvevik.nature;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the next screen through the interstitial gate.
 */
final class ActivityLauncher {

    private ActivityLauncher() {
    }

    static void start(Activity activity, String className) {
        launch(activity, new Intent().setClassName(activity, className));
    }

    static void launch(final Activity activity, final Intent intent) {
        AdLoader.interstitialHelper.show(() -> activity.startActivity(intent));
    }
}
