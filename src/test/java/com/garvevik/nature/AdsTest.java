/*
 * Robolectric tests of the ad code: banner areas on three screens, the audio receiver that
 * InterstitialHelper registers, and how InterstitialHelperBase.show times its action for each
 * AdConstants state. Each Gate replaces the helper in AdLoader when it is built, and action counts
 * its runs in a shared array.
 */
package com.garvevik.nature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** A gate whose state and ad the test sets; it counts the ads requested. */
    static final class Gate extends InterstitialHelperBase {
        int state;
        boolean adAvailable;
        int requests;

        Gate(int state, boolean adAvailable) {
            this.state = state;
            this.adAvailable = adAvailable;
            // The most recently built Gate becomes the one that AdLoader and ActivityLauncher use.
            AdLoader.interstitialHelper = this;
        }

        @Override protected int getState() { return state; }
        @Override protected boolean isReady() { return adAvailable; }
        @Override protected boolean canShow(Activity activity) { return adAvailable; }
        @Override protected boolean isAdAvailable() { return adAvailable; }
        @Override protected boolean isDismissed() { return false; }
        @Override protected void requestAd() { requests++; }
    }

    /**
     * An array lets the lambda change the count, and the count adds up across all the gates in one
     * test.
     */
    private final int[] runs = new int[1];
    private final Runnable action = () -> runs[0]++;

    @Test
    public void bannerAreasAreHiddenWithoutAnAd() {
        // The test expects loadBanner to get no banner here, so each area is GONE.
        assertEquals(View.GONE, Screens.dashboard().get().findViewById(R.id.contentAdLayout).getVisibility());
        assertEquals(View.GONE, Screens.gallery().get().findViewById(R.id.contentAdLayout).getVisibility());
        assertEquals(View.GONE, Screens.viewer(0).get().findViewById(R.id.contentAdLayout).getVisibility());
    }

    @Test
    public void theAudioReceiverRecordsThePausedItemWhileAwaitingIt() {
        final AudioItem item = new AudioItem();
        // This Intent answers any extra name with the Paused state or the item, so the receiver
        // needs no real extras.
        final Intent broadcast = new Intent("") {
            @Override
            public String getStringExtra(String name) {
                return AudioService.PlaybackState.Paused.name();
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T extends Parcelable> T getParcelableExtra(String name) {
                return (T) item;
            }
        };
        // Set first, because the test expects the receiver to record the item only while waiting
        // and then to clear this flag.
        InterstitialHelperBase.awaitingAudioItem = true;
        // Sent on the same action as InterstitialHelper's filter; sendBroadcastSync delivers it
        // before the asserts run.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcastSync(broadcast);
        assertSame(item, InterstitialHelperBase.currentAudio);
        assertFalse(InterstitialHelperBase.awaitingAudioItem);
    }

    @Test
    public void withoutAnAdEveryStateRunsTheActionAtOnce() {
        for (int state = AdConstants.RUN_IMMEDIATELY; state <= AdConstants.RUN_ON_CLOSE_OR_FAILURE; state++) {
            runs[0] = 0;
            final Gate gate = new Gate(state, false);
            // With no ad available, show is expected to return false while still running the
            // action once and requesting an ad.
            assertFalse(gate.show(action));
            assertEquals(1, runs[0]);
            assertTrue(gate.requests > 0);
        }
    }

    @Test
    public void withAnAdTheStatePicksWhenTheActionRunsAndItRunsOnce() {
        final Gate immediately = new Gate(AdConstants.RUN_IMMEDIATELY, true);
        immediately.show(action);
        assertEquals(1, runs[0]);
        // A close after an immediate run must not run the action a second time.
        immediately.onAdClosed();
        assertEquals(1, runs[0]);

        // RUN_AFTER_SHOW is expected to run the action within show itself.
        new Gate(AdConstants.RUN_AFTER_SHOW, true).show(action);
        assertEquals(2, runs[0]);

        final Gate onClose = new Gate(AdConstants.RUN_ON_CLOSE, true);
        onClose.show(action);
        // RUN_ON_CLOSE ignores a failure, and only the first close runs the action.
        onClose.onAdFailed();
        assertEquals(2, runs[0]);
        onClose.onAdClosed();
        assertEquals(3, runs[0]);
        onClose.onAdClosed();
        assertEquals(3, runs[0]);
        assertEquals(3, onClose.requests);

        final Gate onFailure = new Gate(AdConstants.RUN_ON_CLOSE_OR_FAILURE, true);
        onFailure.show(action);
        assertEquals(3, runs[0]);
        // RUN_ON_CLOSE_OR_FAILURE waits through show and runs the action on failure.
        onFailure.onAdFailed();
        assertEquals(4, runs[0]);
    }
}
