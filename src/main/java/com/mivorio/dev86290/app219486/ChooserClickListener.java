/*
 * Handles clicks, long clicks, list item clicks and popup dismissal for the activity chooser. A
 * long press on the default button switches the chooser into default-selection mode, so the next
 * activity-row click makes that row the default instead of launching it. An ordinary click on the
 * expand button clears that mode. Launches go through the model's chooseActivity, and the returned
 * intent is started only if one comes back.
 */
package com.mivorio.dev86290.app219486;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ChooserClickListener implements View.OnClickListener,
		View.OnLongClickListener, AdapterView.OnItemClickListener,
		PopupWindow.OnDismissListener {
	final ActivityChooserView chooser;

	ChooserClickListener(ActivityChooserView chooser) {
		this.chooser = chooser;
	}

	public final void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		switch (((ChooserAdapter) parent.getAdapter())
				.getItemViewType(position)) {
		case 0:
			this.chooser.dismissPopup();
			if (this.chooser.isSelectingDefaultActivity) {
				// Row 0 leaves the default unchanged; other rows pass their list position straight
				// to the model.
				if (position > 0)
					this.chooser.adapter.getDataModel().setDefaultActivity(position);
				break;
			}
			// With the default hidden, list rows start after it, so the position is shifted by one
			// to reach the model index.
			if (!this.chooser.adapter.isShowDefaultActivity())
				++position;
			Intent intent = this.chooser.adapter.getDataModel().chooseActivity(position);
			if (intent != null)
				this.chooser.context.startActivity(intent);
			break;
		case 1:
			// Lifting the row cap lists every activity.
			this.chooser.showPopup(Integer.MAX_VALUE);
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	public final void onClick(View view) {
		if (view == this.chooser.defaultActivityButton) {
			this.chooser.dismissPopup();
			// The default button launches the default activity by looking up its model index.
			ResolveInfo defaultActivity = this.chooser.adapter.getDefaultActivity();
			int index = this.chooser.adapter.getDataModel().getActivityIndex(defaultActivity);
			Intent intent = this.chooser.adapter.getDataModel()
					.chooseActivity(index);
			if (intent != null)
				this.chooser.context.startActivity(intent);
		} else {
			// Any other view is unexpected here.
			if (view != this.chooser.expandActivityButton)
				throw new IllegalArgumentException();
			this.chooser.isSelectingDefaultActivity = false;
			this.chooser.showPopup(this.chooser.initialActivityCount);
		}
	}

	public final boolean onLongClick(View view) {
		if (view == this.chooser.defaultActivityButton) {
			// With no rows the popup is not opened, but the long press is still consumed.
			if (this.chooser.adapter.getCount() > 0) {
				this.chooser.isSelectingDefaultActivity = true;
				this.chooser.showPopup(this.chooser.initialActivityCount);
			}
			return true;
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Notifies the chooser's own listener and tells the action provider its sub-UI is hidden.
	 */
	public final void onDismiss() {
		if (this.chooser.onDismissListener != null)
			this.chooser.onDismissListener.onDismiss();
		if (this.chooser.actionProvider != null)
			this.chooser.actionProvider.subUiVisibilityChanged(false);
	}
}
