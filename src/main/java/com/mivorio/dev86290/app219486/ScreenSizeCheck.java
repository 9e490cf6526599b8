/*
 * Decides whether a screen counts as large by its height in pixels.
 */
package com.mivorio.dev86290.app219486;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenSizeCheck {
	public static boolean isLargeScreen(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		if (context != null) {
			// An Activity reports its window's display metrics; other contexts fall back to
			// resource metrics.
			if ((context instanceof Activity)) {
				((Activity) context).getWindowManager()
						.getDefaultDisplay().getMetrics(metrics);
			} else {
				Resources resources = context.getResources();
				if (resources != null)
					metrics = resources.getDisplayMetrics();
			}
		}
		// A missing context or missing metrics count as large; otherwise the height must exceed
		// 500 pixels, so exactly 500 counts as small.
		return (context == null) || (metrics == null)
				|| (metrics.heightPixels > 500);
	}
}
