/*
 * Construction registers the audio receiver on the app-wide local broadcast manager and requests
 * the first ad. requestAd stores whether the network reports an interstitial loaded. isReady,
 * isAdAvailable and isDismissed all derive from that flag, with enabled also gating availability.
 */
package com.garvevik.nature;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import adnetwork.AdNetwork;

/**
 * The app's interstitial gate over the ad network; the action runs when the ad is closed or fails.
 */
final class InterstitialHelper extends InterstitialHelperBase {

    private boolean loaded;

    InterstitialHelper(Context context) {
        // The application context is kept rather than the one passed in, because the gate is
        // stored statically in AdLoader for the life of the app.
        appContext = context.getApplicationContext();
        localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        audioServiceReceiver = new AudioServiceReceiver();
        localBroadcastManager.registerReceiver(audioServiceReceiver, new IntentFilter(""));
        requestAd();
    }

    @Override
    protected int getState() {
        return AdConstants.RUN_ON_CLOSE_OR_FAILURE;
    }

    @Override
    protected boolean isReady() {
        return loaded;
    }

    /**
     * No ad is shown over an activity that is finishing.
     */
    @Override
    protected boolean canShow(Activity activity) {
        return enabled && !activity.isFinishing();
    }

    @Override
    protected boolean isAdAvailable() {
        return enabled && isReady();
    }

    @Override
    protected boolean isDismissed() {
        return !isReady();
    }

    @Override
    protected void requestAd() {
        loaded = AdNetwork.loadInterstitial(appContext, getPlacementId());
    }
}
