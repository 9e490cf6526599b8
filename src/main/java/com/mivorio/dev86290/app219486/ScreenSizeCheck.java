package com.mivorio.dev86290.app219486;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenSizeCheck {
	public static boolean isLargeScreen(Context paramContext) {
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		if (paramContext != null) {
			// An activity reports its window's display; other contexts fall back to resource
			// metrics.
			if ((paramContext instanceof Activity)) {
				((Activity) paramContext).getWindowManager()
						.getDefaultDisplay().getMetrics(localDisplayMetrics);
			} else {
				Resources localResources = paramContext.getResources();
				if (localResources != null)
					localDisplayMetrics = localResources.getDisplayMetrics();
			}
		}
		// The threshold is raw pixels in the current orientation: 480x800 is large in portrait but
		// not in landscape.
		return (paramContext == null) || (localDisplayMetrics == null)
				|| (localDisplayMetrics.heightPixels > 500);
	}
}
