/*
 * getState() returns one of these. AdsTest loops from RUN_IMMEDIATELY to RUN_ON_CLOSE_OR_FAILURE,
 * so the values must stay consecutive.
 */
package com.garvevik.nature;

/**
 * When InterstitialHelperBase.show runs its action.
 */
public final class AdConstants {

    public static final int RUN_IMMEDIATELY = 0;
    public static final int RUN_AFTER_SHOW = 1;
    public static final int RUN_ON_CLOSE = 2;
    public static final int RUN_ON_CLOSE_OR_FAILURE = 3;

    private AdConstants() {
    }
}
