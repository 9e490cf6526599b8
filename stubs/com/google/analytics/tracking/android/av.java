// Stand-in for the analytics library's hit builder, under the name the app calls: its hits are
// empty.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class av {
    public static av a(String category, String action, String label, Long value) {
        return new av();
    }

    public static av b() {
        return new av();
    }

    public Map<String, String> a() {
        return new HashMap<String, String>();
    }
}
