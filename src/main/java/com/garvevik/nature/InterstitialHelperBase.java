package com.garvevik.nature;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Holds one pending action and runs it at most once, at the point chosen by getState():
 * immediately, after show, on close, or on failure.
 */
public abstract class InterstitialHelperBase {
  // Abstract members implemented by subclasses.

  protected abstract int getState();

  protected abstract boolean isReady();

  protected abstract boolean canShow(Activity activity);

  protected abstract boolean isAdAvailable();

  protected abstract boolean isDismissed();

  protected abstract void requestAd();

  /**
   * Only one action is kept; a new show() replaces one that has not run yet.
   */
  private Runnable pendingAction;

  private void runPendingAction() {
    if (pendingAction != null) {
      pendingAction.run();
      // Cleared after running, so later callbacks cannot run the same action twice.
      pendingAction = null;
    }
  }

  boolean enabled = true;

  static Context appContext;
  static LocalBroadcastManager localBroadcastManager;
  static boolean awaitingAudioItem;

  public static class AudioServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null && "".equals(intent.getAction())) {
        // Handle audio service broadcast intent.
        String playState = intent.getStringExtra("");
        switch (AudioService.PlaybackState.valueOf(playState)) {
          case Paused:
            if (awaitingAudioItem) {
              currentAudio = intent.getParcelableExtra("");
              awaitingAudioItem = false;
            }
            break;
          default:
            break;
        }
      }
    }
  }

  static AudioItem currentAudio;
  static AudioServiceReceiver audioServiceReceiver;

  public String getPlacementId() {
    return "developer_forgot_about_this_one";
  }

  /**
   * Stores the action to run and runs it right away when the state asks for it
   * or when no ad is available.
   * 
   * @return The result of {@link #isAdAvailable()}.
   */
  public final boolean show(Runnable action) {
    pendingAction = action;
    int state = getState();
    // The action is cleared after running, so the next check cannot run it again, though
    // onInterstitialDone may then be called twice.
    if (state == AdConstants.RUN_IMMEDIATELY) {
      runPendingAction();
      AdLoader.onInterstitialDone();
    }
    boolean ready = isAdAvailable();
    // With no ad available, the action runs now whatever the state, so callers never wait for an
    // ad that will not appear.
    if (ready == false || getState() == AdConstants.RUN_AFTER_SHOW) {
      runPendingAction();
      AdLoader.onInterstitialDone();
    }
    return ready;
  }

  /**
   * Runs the pending action if the state asks for it once the ad is closed.
   */
  protected final void onAdClosed() {
    if (getState() == AdConstants.RUN_ON_CLOSE || getState() == AdConstants.RUN_ON_CLOSE_OR_FAILURE) {
      runPendingAction();
    }

    AdLoader.onInterstitialDone();
  }

  /**
   * Only RUN_ON_CLOSE_OR_FAILURE runs the action on failure; with RUN_ON_CLOSE it stays pending.
   */
  protected final void onAdFailed() {
    int state = getState();

    if (state == AdConstants.RUN_ON_CLOSE_OR_FAILURE) {
      runPendingAction();
    }

    AdLoader.onInterstitialDone();
  }
}
