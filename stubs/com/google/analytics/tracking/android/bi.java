// Stand-in for the analytics library's tracker, under the name the app calls: it sends nothing.
package com.google.analytics.tracking.android;

import java.util.Map;

public class bi {
    /**
     * Drops the field in this stub, unlike the library's tracker, which keeps it for later hits.
     */
    public void a(String key, String value) {
    }

    public void a(Map<String, String> hit) {
    }
}
