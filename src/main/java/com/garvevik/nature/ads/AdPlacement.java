package com.garvevik.nature.ads;

/**
 * Where on a screen a banner goes.
 */
public enum AdPlacement {
    CONTENT
}
