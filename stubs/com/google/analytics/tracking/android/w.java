// Stand-in for the analytics library's dispatcher, under the name the app calls: it dispatches
// nothing.
package com.google.analytics.tracking.android;

public class w {
    private static final w instance = new w();

    public static w a() {
        return instance;
    }

    public void a(int dispatchPeriodSeconds) {
    }

    public void c() {
    }
}
