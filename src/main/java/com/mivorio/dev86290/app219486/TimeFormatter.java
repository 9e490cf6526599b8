/*
 * Static helpers only; the private constructor prevents instances.
 */
package com.mivorio.dev86290.app219486;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Text for the player's times and the download progress. Times read "m:ss", or "h:mm:ss" from an
 * hour up; for example 75000 ms gives "1:15" and 3723000 ms gives "1:02:03".
 */
public final class TimeFormatter {
	private TimeFormatter() {
	}

	/** A position or duration in milliseconds. */
	public static String formatPosition(int millis) {
		// Integer division drops the remainder, so 75999 ms still shows "1:15".
		return formatDuration(millis / 1000);
	}

	/** A duration in seconds, as the playlist items hold it. */
	public static String formatDuration(int seconds) {
		int hours = seconds / 3600;
		// Taking the value mod 60 keeps minutes below 60 once hours show; 7265 seconds give 2
		// hours, 1 minute and 5 seconds, "2:01:05".
		int minutes = (seconds / 60) % 60;
		int secs = seconds % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, secs);
		}
		return String.format("%d:%02d", minutes, secs);
	}

	/** Fills a format taking the two sizes, such as "%1$s of %2$s". */
	public static String formatProgress(Context context, long progressBytes, long totalBytes, String format) {
		// formatFileSize chooses units and number format from the context's locale.
		return String.format(format, Formatter.formatFileSize(context, progressBytes), Formatter.formatFileSize(context, totalBytes));
	}

	/** Fills a format taking one size. */
	public static String formatSize(Context context, long bytes, String format) {
		return String.format(format, Formatter.formatFileSize(context, bytes));
	}

	/** A byte count in kilobytes, which a progress bar's int range holds. */
	public static int formatBytes(long bytes) {
		// Division truncates, so 2047 bytes give 1; totals beyond about 2 TiB in kilobytes do not
		// fit the int.
		return (int) (bytes / 1024);
	}
}
