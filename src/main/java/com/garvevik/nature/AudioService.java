package com.garvevik.nature;

/**
 * The audio player's states, as its broadcasts name them.
 */
public final class AudioService {

    public enum PlaybackState {
        Paused
    }

    private AudioService() {
    }
}
