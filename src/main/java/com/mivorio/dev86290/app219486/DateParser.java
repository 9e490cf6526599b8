/*
 * Tries each pattern in turn, strictly and in UTC, and returns the first one that reads the whole
 * trimmed text. A zone written in the text overrides the UTC default, so only zoneless dates end
 * up as UTC.
 */
package com.mivorio.dev86290.app219486;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the dates feeds carry: RFC 822 as RSS uses it ("Wed, 02 Oct 2013 09:00:00 GMT", with or
 * without the day name or the seconds, zone as a name or "+0100"), ISO 8601 ("2013-10-02T09:00:00Z")
 * and a plain "2013-10-02" (midnight UTC).
 */
final class DateParser {
	private static final String[] PATTERNS = {
		"EEE, d MMM yyyy HH:mm:ss z",
		"d MMM yyyy HH:mm:ss z",
		"EEE, d MMM yyyy HH:mm z",
		"d MMM yyyy HH:mm z",
		"yyyy-MM-dd'T'HH:mm:ssXXX",
		"yyyy-MM-dd",
	};

	private DateParser() {
	}

	/**
	 * Null when no pattern takes the whole text.
	 */
	static Date parse(String text) {
		if (text == null) {
			return null;
		}
		text = text.trim();
		for (String pattern : PATTERNS) {
			// A fresh format for each pattern and call, since a SimpleDateFormat holds parse state
			// and cannot be shared between threads.
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			// Non-lenient parsing rejects out-of-range fields such as day 32 instead of rolling
			// them into the next month.
			format.setLenient(false);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(text, position);
			// Requiring the index to reach the end rejects trailing text: "2013-10-02T09:00" fails
			// the seconds pattern, and "yyyy-MM-dd" stops at index 10 of 16, so the result is
			// null.
			if (date != null && position.getIndex() == text.length()) {
				return date;
			}
		}
		return null;
	}
}
