/*
 * The banner placement that a screen passes to ActivityAdHelper.attachAds.
 */
package com.mivorio.dev86290.app219486;

/**
 * Where a screen wants its banner. NONE asks for no banner.
 */
public enum AdPosition {
    NONE
}
