/*
 * Maps the names of playlist entries to types, and answers the two questions callers ask of a
 * type: whether it is a live stream and whether it is a feed.
 */
package com.mivorio.dev86290.app219486;

import java.util.Locale;

/**
 * What a playlist entry is. The track types array names it ("audio", "live_stream", "rss"); an
 * RSS entry is a feed whose items become the playlist's tracks.
 */
public enum TrackType {
	AUDIO,
	LIVE_STREAM,
	RSS,
	UNSUPPORTED;

	public boolean isLiveStream() {
		return this == LIVE_STREAM;
	}

	public boolean isFeed() {
		return this == RSS;
	}

	/**
	 * A missing or unknown name gives UNSUPPORTED.
	 */
	public static TrackType fromName(String name) {
		try {
			// Names are trimmed and upper-cased in Locale.US, so " live_stream " gives
			// LIVE_STREAM. valueOf throws for an unknown name, which the catch turns into
			// UNSUPPORTED.
			return name != null ? valueOf(name.trim().toUpperCase(Locale.US)) : UNSUPPORTED;
		} catch (IllegalArgumentException e) {
			return UNSUPPORTED;
		}
	}
}
