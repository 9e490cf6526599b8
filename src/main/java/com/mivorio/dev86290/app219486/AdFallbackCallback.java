/*
 * Lets an ad network report back to whoever holds it, once when it is shown and once, with the
 * activity and view, when its ad view is attached.
 */
package com.mivorio.dev86290.app219486;

import android.app.Activity;
import android.view.View;

public abstract interface AdFallbackCallback {
	/**
	 * Callbacks for when an ad network is shown, and for when its ad view is attached.
	 */
	public abstract void onShow();

	public abstract void onAttach(Activity paramActivity, View paramView);
}
