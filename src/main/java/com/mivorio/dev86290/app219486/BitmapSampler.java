/*
 * Chooses a power-of-two downsampling factor from the decoded bounds in options; static limits of
 * zero mean 1024.
 */
package com.mivorio.dev86290.app219486;

import android.graphics.BitmapFactory;

public final class BitmapSampler {
	static int maxHeight = 0;
	static int maxWidth = 0;
	
	static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		int textureWidth = maxWidth > 0 ? maxWidth : 1024;
		int textureHeight = maxHeight > 0 ? maxHeight : 1024;

		// A texture limit below the requested maximum takes precedence
		if (1024 > textureWidth) {
			reqWidth = textureWidth;
		}

		if (1024 > textureHeight) {
			reqHeight = textureHeight;
		}

		// Doubles until both sides fit: width 2000 and height 3000 into 1024 by 1024 gives 3000 at
		// 1, 1500 at 2, then 750 by 500 at 4, so 4.
		while ((height / inSampleSize) > reqHeight || (width / inSampleSize) > reqWidth)
			inSampleSize = inSampleSize * 2;

		return inSampleSize;
	}
}
