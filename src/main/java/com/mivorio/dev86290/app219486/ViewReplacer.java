/*
 * Swaps a view in the hierarchy for a freshly inflated layout at the same child index.
 */
package com.mivorio.dev86290.app219486;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewReplacer {
	// Inflates the given layout and puts it in place of the view within its parent.
	public static View replaceView(View view, int layoutId) {
		View replacement = null;
		// Returns null and leaves the hierarchy untouched when the view, the inflater or the
		// parent is missing.
		if (view != null) {
			LayoutInflater inflater = (LayoutInflater) view
					.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflater != null) {
				ViewGroup parent = (ViewGroup) view.getParent();
				if (parent != null) {
					// The index is read before removal so the replacement lands in the same slot;
					// inflating with attachToRoot false applies the parent's layout params without
					// adding the view twice.
					int index = parent.indexOfChild(view);
					parent.removeView(view);
					replacement = inflater.inflate(layoutId,
							parent, false);
					parent.addView(replacement, index);
				}
			}
		}
		return replacement;
	}
}
