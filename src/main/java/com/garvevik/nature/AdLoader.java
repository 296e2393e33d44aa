package com.garvevik.nature;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.garvevik.nature.ads.AdPlacement;

import adnetwork.AdNetwork;

/**
 * Fills the banner areas from the ad network and keeps the app's interstitial gate.
 */
public final class AdLoader {

    static InterstitialHelperBase interstitialHelper;

    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout layout) {
        loadBanner(activity, layout, AdPlacement.CONTENT);
    }

    /**
     * Shows the network's banner for that placement in the layout, or hides the layout when there
     * is none.
     */
    public static void loadBanner(Activity activity, LinearLayout layout, AdPlacement placement) {
        if (layout == null) {
            return;
        }
        final View banner = AdNetwork.loadBanner(activity, placement.name());
        layout.removeAllViews();
        if (banner != null) {
            layout.addView(banner);
        }
        layout.setVisibility(banner != null ? View.VISIBLE : View.GONE);
    }

    /**
     * An interstitial has had its turn: the next one is requested.
     */
    public static void onInterstitialDone() {
        interstitialHelper.requestAd();
    }
}
