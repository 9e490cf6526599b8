// Stand-in for the analytics library's crash reporter, under the name the app calls: it reports
// nothing and hands each uncaught exception to the handler it replaced.
package com.google.analytics.tracking.android;

import android.content.Context;

public class t implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    /**
     * Tracker, dispatcher and context go unused in this stub; the library sends the crash through
     * them.
     */
    public t(bi tracker, w dispatcher, Thread.UncaughtExceptionHandler previous, Context context) {
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
