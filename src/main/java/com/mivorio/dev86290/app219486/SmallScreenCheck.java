/*
 * Reports a small screen as the exact negation of ScreenSizeCheck.isLargeScreen.
 */
package com.mivorio.dev86290.app219486;

import android.content.Context;

public final class SmallScreenCheck {
	public static boolean isSmallScreen(Context context) {
		return !ScreenSizeCheck.isLargeScreen(context);
	}
}
