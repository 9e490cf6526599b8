/*
 * No-op defaults let each network override only what it supports. The fields are state that
 * ActivityAdHelper and AdFallbackManager set on the instance. A caller stores afterInterstitial
 * and calls showInterstitial, and the subclass later calls onInterstitialClosed to run the stored
 * action.
 */
package com.mivorio.dev86290.app219486;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of every ad network. The defaults show nothing and ignore the lifecycle; a network
 * overrides what it can do. AdFallbackManager sets callback and isFallback when it picks a
 * network as a fallback.
 */
public abstract class AdNetwork {
    /**
     * For the primary network, this is set once by ActivityAdHelper when the network is created.
     */
    AdFallbackCallback callback;
    boolean isFallback;
    /**
     * Set by ActivityAdHelper.runWithInterstitial while this network's interstitial is showing.
     */
    Runnable afterInterstitial;

    /**
     * The layout that replaces the failed ad view when this network is the fallback.
     */
    protected int getLayoutId() {
        return 0;
    }

    protected int getAdViewId() {
        return 0;
    }

    /**
     * A subclass that does not override this counts as not set up.
     */
    protected boolean isConfigured() {
        return false;
    }

    /**
     * Adds a banner to parentLayout; false when none was added.
     */
    public boolean addAdView(Activity activity, ViewGroup parentLayout, AdPosition position) {
        return false;
    }

    protected boolean showAd(Activity activity, View adView) {
        return false;
    }

    /**
     * True when an interstitial is showing; the network then calls onInterstitialClosed when it
     * goes away.
     */
    public boolean showInterstitial(Activity activity) {
        return false;
    }

    /**
     * Runs, once, what was waiting for the interstitial.
     */
    protected final void onInterstitialClosed() {
        Runnable action = afterInterstitial;
        // Cleared before running, so a second close report, or an action that shows another
        // interstitial, cannot run the same action twice.
        afterInterstitial = null;
        if (action != null) {
            action.run();
        }
    }

    public void pause(Activity activity) {
    }

    public void resume(Activity activity) {
    }

    public void destroy(Activity activity) {
    }
}
