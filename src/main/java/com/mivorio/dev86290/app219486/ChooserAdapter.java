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
	private int maxActivityCount = 4;
	private boolean highlightFirst;
	private boolean showMore;
	private boolean showDefaultActivity = true;
	private ChooserModel model;

	ChooserAdapter(ActivityChooserView chooser) {
		this.chooser = chooser;
	}

	/**
	 * Lifts the row cap so every activity is measured, then restores it. One view is reused across
	 * rows, measured with UNSPECIFIED specs, and the widest width wins.
	 */
	public final int measureContentWidth() {
		int i = this.maxActivityCount;
		this.maxActivityCount = Integer.MAX_VALUE;
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int m = getCount();
		int n = 0;
		View localView = null;
		for (int i1 = 0; i1 < m; ++i1) {
			localView = getView(i1, localView, null);
			localView.measure(widthMeasureSpec, heightMeasureSpec);
			n = Math.max(n, localView.getMeasuredWidth());
		}
		this.maxActivityCount = i;
		return n;
	}

	public final void setMaxActivityCount(int paramInt) {
		if (this.maxActivityCount != paramInt) {
			this.maxActivityCount = paramInt;
			notifyDataSetChanged();
		}
	}

	/**
	 * The observer is moved only while the chooser is shown. An IllegalStateException from
	 * unregistering is swallowed, so a model that was never registered can still be swapped.
	 */
	public final void setDataModel(ChooserModel paramDataModel) {
		ChooserModel localDataModel = this.chooser.adapter.model;
		if ((localDataModel != null) && (this.chooser.isShown()))
			try {
				localDataModel.unregisterObserver(this.chooser.modelDataSetObserver);
			} catch (IllegalStateException localIllegalStateException) {
			}
		this.model = paramDataModel;
		if ((paramDataModel != null) && (this.chooser.isShown())) {
			paramDataModel.registerObserver(this.chooser.modelDataSetObserver);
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

	/**
	 * Example: 6 activities with a hidden default give 5, capped at 4, plus 1 for the "see all"
	 * row gives 5.
	 */
	public final int getCount() {
		int i = this.model.getActivityCount();
		if ((!this.showDefaultActivity) && (this.model.getDefaultActivity() != null))
			--i;
		i = Math.min(i, this.maxActivityCount);
		if (this.showMore)
			++i;
		return i;
	}

	public final Object getItem(int paramInt) {
		switch (getItemViewType(paramInt)) {
		case 0:
			// When the default is hidden, positions shift by one, which assumes it sits at model
			// index 0.
			if ((!this.showDefaultActivity)
					&& (this.model.getDefaultActivity() != null))
				++paramInt;
			return this.model.getActivity(paramInt);
		// The "see all" row has no backing item.
		case 1:
			return null;
		}
		throw new IllegalArgumentException();
	}

	public final long getItemId(int paramInt) {
		return paramInt;
	}

	public final int getItemViewType(int paramInt) {
		// Only the last row is type 1, and only when showMore is set.
		return (this.showMore) && (paramInt == getCount() - 1) ? 1 : 0;
	}

	public final View getView(int paramInt, View paramView,
			ViewGroup paramViewGroup) {
		switch (getItemViewType(paramInt)) {
		case 0:
			// A recycled view is reused only if it carries the activity-row id, so the "see all"
			// row is never rebound as an activity.
			if ((paramView == null)
					|| (paramView.getId() != R.id.abs__list_item))
				paramView = LayoutInflater.from(this.chooser.getContext())
						.inflate(R.layout.abs__activity_chooser_view_list_item,
								paramViewGroup, false);
			PackageManager localPackageManager = this.chooser.context
					.getPackageManager();
			ImageView localImageView = (ImageView) paramView
					.findViewById(R.id.abs__icon);
			ResolveInfo localResolveInfo = (ResolveInfo) getItem(paramInt);
			localImageView.setImageDrawable(localResolveInfo
					.loadIcon(localPackageManager));
			TextView localTextView = (TextView) paramView
					.findViewById(R.id.abs__title);
			localTextView.setText(localResolveInfo.loadLabel(localPackageManager));
			// The first row is highlighted only when the default is shown and highlighting was
			// asked for.
			if (ActivityChooserView.supportsActivatedState)
				if ((this.showDefaultActivity) && (paramInt == 0)
						&& (this.highlightFirst))
					paramView.setActivated(true);
				else
					paramView.setActivated(false);
			break;
		case 1:
			if ((paramView == null) || (paramView.getId() != 1)) {
				paramView = LayoutInflater.from(this.chooser.getContext())
						.inflate(
								R.layout.abs__activity_chooser_view_list_item,
								paramViewGroup, false);
				// Id 1 tags this view as the "see all" row for later recycling; its text is set
				// once at inflation.
				paramView.setId(1);
				((TextView) paramView.findViewById(R.id.abs__title))
						.setText(this.chooser.context
								.getString(R.string.activity_chooser_view_see_all));
			}
			break;
		default:
			throw new IllegalArgumentException();
		}
		return paramView;
	}

	public final int getViewTypeCount() {
		return 3;
	}
}
