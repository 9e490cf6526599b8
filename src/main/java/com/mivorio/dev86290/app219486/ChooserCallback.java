package com.mivorio.dev86290.app219486;

import android.app.Activity;
import android.view.View;

public abstract interface ChooserCallback {
	/**
	 * Callbacks for when the chooser is shown and attached.
	 */
	public abstract void onShow();

	public abstract void onAttach(Activity paramActivity, View paramView);
}
