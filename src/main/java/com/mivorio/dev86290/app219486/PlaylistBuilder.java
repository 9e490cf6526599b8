/*
 * Collects an id, title, options, extras and tracks through chained setters, then build snapshots
 * them into a new Playlist. Tracks come from with(List), from addTracks with explicit arrays, or,
 * when a context is set, from that screen's resource arrays inside build itself, so build can
 * block on the network when those arrays list feeds. The volatile status gates the work: addTracks
 * runs once from PENDING, its loops re-read status on every pass so that cancel stops them, and
 * ERROR makes build return null.
 */
package com.mivorio.dev86290.app219486;

import android.app.Activity;
import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a Playlist. addTracks runs on the playlist manager's worker thread and fetches every feed
 * entry over HTTP; cancel may be called from another thread and stops it between items. A feed
 * that cannot be fetched or parsed makes build return null.
 */
public class PlaylistBuilder {
	private static final int TIMEOUT_MS = 15000;

	private final String id;
	private final String title;
	private String description;
	private Context context;
	private Playlist.Options options = new Playlist.Options();
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	private final Map<String, String> extras = new HashMap<String, String>();
	private long timestamp;
	/**
	 * Volatile, so a cancel from another thread is seen by the running loops without a lock.
	 */
	private volatile FileStatus status = FileStatus.PENDING;

	/**
	 * A playlist of the given screen: its class name is the id, its title the title.
	 */
	public PlaylistBuilder(Context context) {
		// A title is read only from an Activity; any other context gives a null title.
		this(context.getClass().getName(), context instanceof Activity ? String.valueOf(((Activity) context).getTitle()) : null);
	}

	public PlaylistBuilder(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public PlaylistBuilder setDescription(String description) {
		this.description = description;
		return this;
	}

	/**
	 * build then adds the tracks of this screen's track arrays as they stand.
	 */
	public PlaylistBuilder setContext(Context context) {
		this.context = context;
		return this;
	}

	public PlaylistBuilder setFolder(String folder) {
		options.folder = folder;
		return this;
	}

	public PlaylistBuilder setRefreshMode(RefreshMode mode) {
		options.refreshMode = mode;
		return this;
	}

	public PlaylistBuilder setShuffleMode(ShuffleMode mode) {
		options.shuffleMode = mode;
		return this;
	}

	public PlaylistBuilder setRepeatMode(RepeatMode mode) {
		options.repeatMode = mode;
		return this;
	}

	public PlaylistBuilder setDetailActivity(String className) {
		options.detailActivity = className;
		return this;
	}

	public PlaylistBuilder with(Playlist.Options other) {
		// A copy, so later setters on this builder leave the caller's Options untouched.
		options = other.copy();
		return this;
	}

	public PlaylistBuilder with(List<AudioItem> items) {
		tracks.addAll(items);
		return this;
	}

	public PlaylistBuilder with(Map<String, String> values) {
		extras.putAll(values);
		return this;
	}

	/**
	 * Adds one track per entry of the four parallel arrays, except that a feed entry adds the
	 * items of the feed at that address. Stops at the first feed that fails, or when cancelled.
	 */
	public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		// Work starts only from PENDING, so a second call, or a call after cancel, returns at
		// once; build's own call then adds nothing if tracks were already added here.
		if (status != FileStatus.PENDING) {
			return this;
		}
		status = FileStatus.RUNNING;
		// Marks when expansion began; the timestamp stays 0 if addTracks never runs.
		timestamp = System.currentTimeMillis();
		try {
			// Status is re-read before each entry so cancel stops between entries; titles,
			// descriptions and types must be at least as long as files.
			for (int i = 0; i < files.length && status == FileStatus.RUNNING; i++) {
				TrackType type = TrackType.fromName(types[i]);
				if (type.isFeed()) {
					addFeed(files[i]);
				} else {
					// A non-feed entry becomes a track right away, with no date, artist, album or
					// duration.
					tracks.add(new AudioItem(files[i], titles[i], descriptions[i], null, null, null, 0, type));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			status = FileStatus.ERROR;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			status = FileStatus.ERROR;
		}
		// Only a run that neither failed nor was cancelled becomes DONE; a cancelled run stays
		// CANCELLED, and build still returns its partial tracks.
		if (status == FileStatus.RUNNING) {
			status = FileStatus.DONE;
		}
		return this;
	}

	/**
	 * Reads the RSS 2.0 feed at the address: each item with an enclosure becomes a track (title,
	 * enclosure url, description, pubDate, itunes:duration, author as artist, channel title as
	 * album). HTML entities are decoded before the parser sees the text.
	 */
	private void addFeed(String address) throws IOException, XmlPullParserException {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		// With both timeouts at 15 seconds, a stalled feed throws SocketTimeoutException, which is
		// an IOException and so marks the build ERROR.
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		Reader reader = null;
		try {
			reader = new EntityDecodingReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(reader);
			String album = null;
			String channelAuthor = null;
			Map<String, String> item = null;
			int event;
			// The loop also ends when status leaves RUNNING, so a cancel stops parsing partway
			// through a feed.
			while ((event = parser.next()) != XmlPullParser.END_DOCUMENT && status == FileStatus.RUNNING) {
				// Xml.newPullParser processes namespaces, so "itunes:duration" comes as prefix and name.
				String name = parser.getPrefix() != null ? parser.getPrefix() + ":" + parser.getName() : parser.getName();
				if (event == XmlPullParser.START_TAG) {
					if ("item".equals(name)) {
						// item is null outside an item element, so tags there fall through to the
						// channel checks below.
						item = new HashMap<String, String>();
					} else if (item != null) {
						if ("enclosure".equals(name)) {
							item.put("url", parser.getAttributeValue(null, "url"));
							item.put("type", parser.getAttributeValue(null, "type"));
						} else if (name.equals("title") || name.equals("description") || name.equals("pubDate")
								|| name.equals("itunes:duration") || name.equals("author") || name.equals("itunes:author")) {
							// nextText reads up to the matching end tag and throws if the element
							// holds child tags, which fails the whole build; a repeated tag
							// overwrites the earlier value.
							item.put(name, parser.nextText().trim());
						}
					} else if (parser.getDepth() == 3 && "title".equals(name)) {
						album = parser.nextText().trim();
					} else if (parser.getDepth() == 3 && "itunes:author".equals(name)) {
						channelAuthor = parser.nextText().trim();
					}
				} else if (event == XmlPullParser.END_TAG && "item".equals(name) && item != null) {
					// Items without an enclosure url are dropped.
					if (item.get("url") != null) {
						String mime = item.get("type");
						// The item's itunes:author comes first, then its author, then the
						// channel's itunes:author, which is used only if it appears before the
						// item.
						String artist = item.containsKey("itunes:author") ? item.get("itunes:author")
								: item.containsKey("author") ? item.get("author") : channelAuthor;
						tracks.add(new AudioItem(item.get("url"), item.get("title"), item.get("description"),
								item.get("pubDate"), artist, album, parseDuration(item.get("itunes:duration")),
								mime == null || mime.startsWith("audio/") ? TrackType.AUDIO : TrackType.UNSUPPORTED));
					}
					item = null;
				}
			}
		} finally {
			// The reader is null when getInputStream threw, and the connection is released either
			// way.
			if (reader != null) {
				reader.close();
			}
			conn.disconnect();
		}
	}

	/**
	 * itunes:duration in seconds: "3725", "62:05" or "1:02:05" all give 3725; anything else 0.
	 */
	static int parseDuration(String text) {
		if (text == null) {
			return 0;
		}
		int seconds = 0;
		try {
			// Each part multiplies the running total by 60, so "62:05" goes 62 then 3725; empty
			// text or a part such as "1.5" throws and gives 0.
			for (String part : text.trim().split(":")) {
				seconds = seconds * 60 + Integer.parseInt(part);
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return seconds;
	}

	/**
	 * Null when a feed failed. With a context set, the screen's own track arrays are added.
	 */
	public Playlist build() {
		// The fetching runs on the caller's thread, so with feed entries build blocks until the
		// feeds are read or time out.
		if (context != null) {
			addTracks(Playlist.getTrackArray(context, "files"), Playlist.getTrackArray(context, "titles"),
					Playlist.getTrackArray(context, "descriptions"), Playlist.getTrackArray(context, "types"));
		}
		if (status == FileStatus.ERROR) {
			return null;
		}
		// Options, tracks and extras are copied, so later changes to this builder never reach the
		// built playlist.
		return new Playlist(id, title, description, options.copy(), new ArrayList<AudioItem>(tracks),
				new HashMap<String, String>(extras), timestamp);
	}

	public void cancel() {
		// Only sets the flag, so a fetch blocked on the network stops at its next check, once the
		// read returns or times out.
		status = FileStatus.CANCELLED;
	}

	public boolean isPending() {
		return status == FileStatus.PENDING;
	}

	public boolean isRunning() {
		return status == FileStatus.RUNNING;
	}

	public boolean isCancelled() {
		return status == FileStatus.CANCELLED;
	}
}
