package com.garvevik.nature;

import android.app.Application;

/**
 * The app's Application: reachable from code that has no context of its own, and the owner of the
 * interstitial gate.
 */
public class AndromoApplication extends Application {

    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AdLoader.interstitialHelper = new InterstitialHelper(this);
    }
}
