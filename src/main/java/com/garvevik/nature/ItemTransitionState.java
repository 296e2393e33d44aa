package com.garvevik.nature;

/**
 * The shared-element transition of a dashboard item that is under way, if any.
 */
final class ItemTransitionState {

    static boolean active;
    static int index;

    private ItemTransitionState() {
    }
}
