/*
 * Runs the one set-up step that every screen shares: it starts the fallback ad manager.
 */
package com.mivorio.dev86290.app219486;

import android.app.Activity;

/**
 * The set-up every screen runs at the end of onCreate, after its ads are attached.
 */
public final class AppSetup {
    public static void setUp(Activity activity) {
        AdFallbackManager.onInit();
    }
}
