/*
 * Backs the activity chooser popup list by mapping list positions onto activities in a
 * ChooserModel. It can hide the model's default activity, cap visible rows at maxActivityCount and
 * add a trailing "see all" row when showMore is set. Each setter calls notifyDataSetChanged only
 * when a value actually changes, and the list view then re-queries getCount, getItemViewType and
 * getView. The chooser supplies the observer that setDataModel moves between models, plus the
 * context used for inflating, the package manager and strings.
 */
package com.mivorio.dev86290.app219486;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ChooserAdapter extends BaseAdapter {
	final ActivityChooserView chooser;
	/**
	 * Number of activity rows shown before the see-all row; measureContentWidth lifts this limit
	 * briefly.
	 */
	private int maxActivityCount = 4;
	/**
	 * When set, and the default activity is shown, row 0 is drawn activated.
	 */
	private boolean highlightFirst;
	private boolean showMore;
	private boolean showDefaultActivity = true;
	private ChooserModel model;

	ChooserAdapter(ActivityChooserView chooser) {
		this.chooser = chooser;
	}

	/**
	 * Finds the widest row by measuring every row with unspecified specs. The cap is lifted first
	 * so rows normally hidden are counted too, then restored. One view is recycled through the
	 * loop, and getView gets a null parent.
	 */
	public final int measureContentWidth() {
		int oldMaxActivityCount = this.maxActivityCount;
		this.maxActivityCount = Integer.MAX_VALUE;
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int count = getCount();
		int contentWidth = 0;
		View itemView = null;
		for (int i = 0; i < count; ++i) {
			itemView = getView(i, itemView, null);
			itemView.measure(widthMeasureSpec, heightMeasureSpec);
			contentWidth = Math.max(contentWidth, itemView.getMeasuredWidth());
		}
		this.maxActivityCount = oldMaxActivityCount;
		return contentWidth;
	}

	public final void setMaxActivityCount(int maxActivityCount) {
		if (this.maxActivityCount != maxActivityCount) {
			this.maxActivityCount = maxActivityCount;
			notifyDataSetChanged();
		}
	}

	public final void setDataModel(ChooserModel dataModel) {
		ChooserModel oldModel = this.chooser.adapter.model;
		if ((oldModel != null) && (this.chooser.isShown()))
			try {
				oldModel.unregisterObserver(this.chooser.modelDataSetObserver);
			} catch (IllegalStateException e) {
			}
		this.model = dataModel;
		// Observers are attached only while the chooser is shown.
		if ((dataModel != null) && (this.chooser.isShown())) {
			dataModel.registerObserver(this.chooser.modelDataSetObserver);
		}
		notifyDataSetChanged();
	}

	public final void setShowMore(boolean showMore) {
		if (this.showMore != showMore) {
			this.showMore = showMore;
			notifyDataSetChanged();
		}
	}

	public final void setShowDefaultActivity(boolean showDefaultActivity,
			boolean highlightFirst) {
		if ((this.showDefaultActivity != showDefaultActivity)
				|| (this.highlightFirst != highlightFirst)) {
			this.showDefaultActivity = showDefaultActivity;
			this.highlightFirst = highlightFirst;
			notifyDataSetChanged();
		}
	}

	public final ResolveInfo getDefaultActivity() {
		return this.model.getDefaultActivity();
	}

	public final int getActivityCount() {
		return this.model.getActivityCount();
	}

	public final int getMaxActivityCount() {
		return this.maxActivityCount;
	}

	public final ChooserModel getDataModel() {
		return this.model;
	}

	public final boolean isShowDefaultActivity() {
		return this.showDefaultActivity;
	}

	public final int getCount() {
		// Example: 6 activities with a default that is hidden gives 5, a cap of 4 lowers that to
		// 4, and showMore adds the see-all row for 5.
		int count = this.model.getActivityCount();
		if ((!this.showDefaultActivity) && (this.model.getDefaultActivity() != null))
			--count;
		count = Math.min(count, this.maxActivityCount);
		if (this.showMore)
			++count;
		return count;
	}

	public final Object getItem(int position) {
		switch (getItemViewType(position)) {
		case 0:
			// With a default that is hidden, list position p reads model index p + 1.
			if ((!this.showDefaultActivity)
					&& (this.model.getDefaultActivity() != null))
				++position;
			return this.model.getActivity(position);
		// The see-all row has no backing activity.
		case 1:
			return null;
		}
		throw new IllegalArgumentException();
	}

	public final long getItemId(int position) {
		return position;
	}

	public final int getItemViewType(int position) {
		// Only the last row is type 1, and only while showMore is set; every other row is an
		// activity row.
		return (this.showMore) && (position == getCount() - 1) ? 1 : 0;
	}

	public final View getView(int position, View convertView,
			ViewGroup parent) {
		switch (getItemViewType(position)) {
		case 0:
			// A recycled view is reused only if it has the activity row id; other views, such as a
			// see-all row re-tagged with id 1, are inflated afresh.
			if ((convertView == null)
					|| (convertView.getId() != R.id.abs__list_item))
				convertView = LayoutInflater.from(this.chooser.getContext())
						.inflate(R.layout.abs__activity_chooser_view_list_item,
								parent, false);
			PackageManager packageManager = this.chooser.context
					.getPackageManager();
			ImageView iconView = (ImageView) convertView
					.findViewById(R.id.abs__icon);
			ResolveInfo activity = (ResolveInfo) getItem(position);
			iconView.setImageDrawable(activity
					.loadIcon(packageManager));
			TextView titleView = (TextView) convertView
					.findViewById(R.id.abs__title);
			titleView.setText(activity.loadLabel(packageManager));
			// The activated flag is set or cleared on every bind because rows are recycled, and it
			// is only touched where the platform supports it.
			if (ActivityChooserView.supportsActivatedState)
				if ((this.showDefaultActivity) && (position == 0)
						&& (this.highlightFirst))
					convertView.setActivated(true);
				else
					convertView.setActivated(false);
			break;
		case 1:
			// The title is set only at inflation, since a reused see-all view already carries it.
			if ((convertView == null) || (convertView.getId() != 1)) {
				convertView = LayoutInflater.from(this.chooser.getContext())
						.inflate(
								R.layout.abs__activity_chooser_view_list_item,
								parent, false);
				convertView.setId(1);
				((TextView) convertView.findViewById(R.id.abs__title))
						.setText(this.chooser.context
								.getString(R.string.activity_chooser_view_see_all));
			}
			break;
		default:
			throw new IllegalArgumentException();
		}
		return convertView;
	}

	public final int getViewTypeCount() {
		return 3;
	}
}
