/*
 * Wraps a context and an intent so that starting the activity can be deferred to whatever later
 * runs this Runnable.
 */
package com.mivorio.dev86290.app219486;

import android.content.Context;
import android.content.Intent;

public final class StartActivityRunnable implements Runnable {
	private final Context context;
	private final Intent intent;

	public StartActivityRunnable(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}

	public final void run() {
		this.context.startActivity(this.intent);
	}
}
