package com.mivorio.dev86290.app219486;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewReplacer {
	// Inflates the given layout and puts it in place of the view within its parent.
	public static View replaceView(View paramView, int paramInt) {
		View localView = null;
		ViewGroup localViewGroup1;
		int i;
		if (paramView != null) {
			LayoutInflater localLayoutInflater = (LayoutInflater) paramView
					.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (localLayoutInflater != null) {
				ViewGroup localViewGroup2 = (ViewGroup) paramView.getParent();
				localView = null;
				if (localViewGroup2 != null) {
					localViewGroup1 = localViewGroup2;
					i = localViewGroup1.indexOfChild(paramView);
					localViewGroup1.removeView(paramView);
					// Passing the parent with attach=false takes layout params from it without
					// adding the view twice.
					localView = localLayoutInflater.inflate(paramInt,
							localViewGroup1, false);
					localViewGroup1.addView(localView, i);
				}
			}
		}
		return localView;
	}
}
