/*
 * Stand-in for the ad network's SDK, which is not rebuilt here. It never has an ad to show:
 * no banner for any placement, and no interstitial loads.
 */
package adnetwork;

import android.content.Context;
import android.view.View;

public final class AdNetwork {

    private AdNetwork() {
    }

    /** The banner view for that placement, or null when the network has none. */
    public static View loadBanner(Context context, String placement) {
        return null;
    }

    /** Whether an interstitial for that placement has loaded and can be shown. */
    public static boolean loadInterstitial(Context context, String placementId) {
        return false;
    }
}
