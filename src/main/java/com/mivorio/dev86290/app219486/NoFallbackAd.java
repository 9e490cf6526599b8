/*
 * AdNetwork whose every method does nothing and reports failure. Its layout and view ids are 0 and
 * isConfigured is false, and adding a view, showing an ad and showing an interstitial all return
 * false.
 */
package com.mivorio.dev86290.app219486;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoFallbackAd extends AdNetwork {
    @Override
    protected final int getLayoutId() {
        // 0 is never a valid Android resource id.
        return 0;
    }

    @Override
    protected final boolean isConfigured() {
        return false;
    }

    @Override
    public final boolean addAdView(Activity activity, ViewGroup parentLayout, AdPosition position) {
        return false;
    }

    @Override
    protected final boolean showAd(Activity activity, View adView) {
        return false;
    }

    @Override
    public final boolean showInterstitial(Activity activity) {
        return false;
    }

    @Override
    protected final int getAdViewId() {
        return 0;
    }
}
