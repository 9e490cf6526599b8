// Stand-in for the analytics library's entry point, under the name the app calls: it sends
// nothing and only remembers the app's opt-out.
package com.google.analytics.tracking.android;

import android.content.Context;

public class ap {
    private static final ap instance = new ap();
    private boolean optOut;

    public static ap a(Context context) {
        return instance;
    }

    public bi a(String trackingId) {
        return new bi();
    }

    public void b(boolean optOut) {
        this.optOut = optOut;
    }

    public boolean c() {
        return optOut;
    }
}
