/*
 * A Runnable that posts itself again on a Handler bound to the creating thread's looper. Each tick
 * adds interval to elapsed and reposts while running is true. The first run after running is
 * cleared calls onStopUpdating instead.
 */
package com.mivorio.dev86290.app219486;

import android.os.Handler;

/**
 * Calls its callback every interval milliseconds while running. The owner starts it by posting
 * tickRunnable and setting running, and stops it by removing tickRunnable and clearing running.
 */
public class ProgressUpdater {
	public interface TickCallback {
		void onTick(int interval, int elapsed);

		void onStopUpdating();
	}

	final Handler handler = new Handler();
	final int interval = 1000;
	boolean running;
	int elapsed;
	final Runnable tickRunnable;

	public ProgressUpdater(TickCallback callback) {
		tickRunnable = new TickRunnable(this, callback);
	}

	private static class TickRunnable implements Runnable {
		final ProgressUpdater updater;
		final TickCallback callback;

		TickRunnable(ProgressUpdater updater, TickCallback callback) {
			this.updater = updater;
			this.callback = callback;
		}

		public void run() {
			if (updater.running) {
				// elapsed is never reset here: three ticks give 1000, 2000 and 3000, and a restart
				// goes on from the last value.
				updater.elapsed += updater.interval;
				callback.onTick(updater.interval, updater.elapsed);
				updater.handler.postDelayed(this, updater.interval);
			} else {
				callback.onStopUpdating();
			}
		}
	}
}
