/*
 * Forwards every data change to the ActivityChooserView it was built with, so the view redraws.
 */
package com.mivorio.dev86290.app219486;

import android.database.DataSetObserver;

final class ChooserAdapterObserver extends DataSetObserver {
	final ActivityChooserView chooser;

	ChooserAdapterObserver(ActivityChooserView chooser) {
		this.chooser = chooser;
	}

	@Override
	public final void onChanged() {
		super.onChanged();
		// A changed model refreshes the chooser's own appearance.
		this.chooser.updateAppearance();
	}
}
