/*
 * Gives the screens one static entry point to the ad layer. It creates a single primary network on
 * first use and keeps it for the life of the process, across activities. Lifecycle calls go to
 * that network and then to AdFallbackManager's static handlers.
 */
package com.mivorio.dev86290.app219486;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The ad layer as the screens see it. LeadBolt is the primary network (the only one with slot 0
 * in AdFallbackManager's primary order) and AdFallbackManager is its callback. Pause, resume and
 * destroy reach the primary network, once created, and AdFallbackManager's fan-out.
 */
public final class ActivityAdHelper {
    /**
     * Static and shared by all screens, and null until the first attachAds or runWithInterstitial.
     * That is why the lifecycle methods check it.
     */
    static AdNetwork primaryNetwork;

    private static AdNetwork getPrimaryNetwork() {
        if (primaryNetwork == null) {
            primaryNetwork = new LeadBoltAdNetwork();
            // The callback is set once, when the network is created, so every later report from
            // the primary network reaches the same AdFallbackManager.
            primaryNetwork.callback = new AdFallbackManager();
        }
        return primaryNetwork;
    }

    /**
     * Adds the primary network's banner to layout unless position is NONE, and shows its
     * interstitial when asked to.
     */
    public static void attachAds(Activity activity, LinearLayout layout, AdPosition position, boolean showInterstitial) {
        AdNetwork network = getPrimaryNetwork();
        if (position != AdPosition.NONE) {
            network.addAdView(activity, layout, position);
        }
        if (showInterstitial) {
            network.showInterstitial(activity);
        }
    }

    /**
     * Runs runnable once: when the primary network's interstitial closes, or at once when it
     * shows none.
     */
    public static void runWithInterstitial(Activity activity, Runnable runnable) {
        AdNetwork network = getPrimaryNetwork();
        // Stored before the interstitial is shown, so a close reported from inside
        // showInterstitial still finds the runnable.
        network.afterInterstitial = runnable;
        if (!network.showInterstitial(activity)) {
            // Cleared before running, so a later onInterstitialClosed cannot run the same runnable
            // a second time.
            network.afterInterstitial = null;
            runnable.run();
        }
    }

    public static void onPause(Activity activity) {
        if (primaryNetwork != null) {
            primaryNetwork.pause(activity);
        }
        // The fallback manager is told even when no primary network exists yet.
        AdFallbackManager.onActivityPause(activity);
    }

    public static void onResume(Activity activity) {
        if (primaryNetwork != null) {
            primaryNetwork.resume(activity);
        }
        AdFallbackManager.onActivityResume(activity);
    }

    public static void onDestroy(Activity activity) {
        if (primaryNetwork != null) {
            primaryNetwork.destroy(activity);
        }
        AdFallbackManager.onActivityDestroy(activity);
    }

    /*
     * No network here acts on the calls below; they are where the screens' launches, restarts,
     * starts, stops and back presses reach the ad layer.
     */

    public static void onActivityLaunch() {
    }

    public static void onRestart() {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onBackPressed(Activity activity) {
    }
}
