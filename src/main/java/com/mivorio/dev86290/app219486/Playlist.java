/*
 * Holds an ordered track list, which callers read through an unmodifiable view, together with
 * mutable playing state: the current index, the player state and the shuffle and repeat modes in
 * Options. previous and next move the current index according to those modes. isSameAs and matches
 * let callers decide whether an incoming copy can stand in for the one in use. The static helpers
 * read a screen's track arrays from resources by a name built from the context's class.
 */
package com.mivorio.dev86290.app219486;

import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The tracks of one screen, with the playing options and the current track (-1 for none). The id
 * stays the same through expanding, saving and loading, so isSameAs tells whether two copies are
 * the same playlist; matches also wants the same tracks.
 */
public class Playlist {
	/**
	 * The playing options a playlist keeps through expanding and saving.
	 */
	static final class Options {
		String folder;
		String detailActivity;
		RefreshMode refreshMode = RefreshMode.MANUAL;
		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		RepeatMode repeatMode = RepeatMode.OFF;

		/**
		 * A field-by-field copy, so a builder or a new playlist can change its modes without
		 * touching the Options it came from.
		 */
		Options copy() {
			Options o = new Options();
			o.folder = folder;
			o.detailActivity = detailActivity;
			o.refreshMode = refreshMode;
			o.shuffleMode = shuffleMode;
			o.repeatMode = repeatMode;
			return o;
		}
	}

	/**
	 * One generator shared by all playlists and used only by shuffle in next.
	 */
	private static final Random random = new Random();

	private final String id;
	private final String title;
	private final String description;
	private final Options options;
	private final List<AudioItem> tracks;
	private final Map<String, String> extras;
	private final long timestamp;
	/**
	 * -1 means no current track; getItem then yields null, so getCurrentItem returns null.
	 */
	private int currentIndex = -1;
	private PlayerState playerState = PlayerState.Stopped;

	Playlist(String id, String title, String description, Options options, List<AudioItem> tracks,
			Map<String, String> extras, long timestamp) {
		this.id = id;
		this.title = title;
		this.description = description;
		// The options and tracks are kept as passed, not copied, so setShuffleMode and
		// setRepeatMode change the same Options object the caller handed in.
		this.options = options;
		this.tracks = tracks;
		this.extras = extras;
		this.timestamp = timestamp;
	}

	/**
	 * The playlist a PlaylistFile has read.
	 */
	public Playlist(PlaylistFile file, Context context) {
		// Takes the file's playlist fields as they stand, but the timestamp from the file itself,
		// and then restores the saved current index.
		this(file.playlist.id, file.playlist.title, file.playlist.description, file.playlist.options,
				file.playlist.tracks, file.playlist.extras, file.timestamp);
		currentIndex = file.playlist.currentIndex;
	}

	/**
	 * A string array of the screen's track data, found by name: for Podcast8875 and part "types",
	 * R.array.Podcast8875_track_types. A screen without one gets an empty array.
	 */
	static String[] getTrackArray(Context context, String part) {
		// getIdentifier returns 0 when no such array exists, which selects the empty array; the
		// name uses the runtime class of the context, so a subclass looks up its own arrays.
		int resId = context.getResources().getIdentifier(context.getClass().getSimpleName() + "_track_" + part,
				"array", context.getPackageName());
		return resId != 0 ? context.getResources().getStringArray(resId) : new String[0];
	}

	/**
	 * True when any entry of the screen's track types is a feed, which EXPAND has to fetch.
	 */
	public static boolean isExpandable(Context context) {
		for (String type : getTrackArray(context, "types")) {
			if (TrackType.fromName(type).isFeed()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Called before a new copy of a playlist replaces another; matches compares the tracks
	 * themselves, so there is nothing to prepare.
	 */
	static void prepareUpdate() {
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	Options getOptions() {
		return options;
	}

	List<AudioItem> getTracks() {
		// A read-only view over the live list, not a snapshot, so later changes to the list show
		// through it.
		return Collections.unmodifiableList(tracks);
	}

	Map<String, String> getExtras() {
		return extras;
	}

	/**
	 * The time the tracks were expanded from their feeds, 0 if never.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	public String getFolder() {
		return options.folder;
	}

	public ShuffleMode getShuffleMode() {
		return options.shuffleMode;
	}

	public void setShuffleMode(ShuffleMode mode) {
		options.shuffleMode = mode;
	}

	public RepeatMode getRepeatMode() {
		return options.repeatMode;
	}

	public void setRepeatMode(RepeatMode mode) {
		options.repeatMode = mode;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(PlayerState state) {
		playerState = state;
	}

	public int getCount() {
		return tracks.size();
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < tracks.size();
	}

	/**
	 * Null for an index outside the list.
	 */
	public AudioItem getItem(int index) {
		return isValidIndex(index) ? tracks.get(index) : null;
	}

	public String getItemUri(int index) {
		AudioItem item = getItem(index);
		return item != null ? item.getUri() : null;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	public boolean isCurrentIndex(int index) {
		// The -1 guard keeps isCurrentIndex(-1) false even when no track is current.
		return index != -1 && index == currentIndex;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/**
	 * Compares items with AudioItem.isSameItem, while indexOfUri compares URIs only; both return
	 * the first match or -1.
	 */
	public int indexOf(AudioItem item) {
		for (int i = 0; i < tracks.size(); i++) {
			if (AudioItem.isSameItem(tracks.get(i), item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < tracks.size(); i++) {
			if (EqualityUtil.objectEquals(tracks.get(i).getUri(), uri)) {
				return i;
			}
		}
		return -1;
	}

	public boolean isSameAs(Playlist other) {
		return other != null && EqualityUtil.objectEquals(id, other.id);
	}

	/**
	 * The same playlist with the same tracks in the same order.
	 */
	public boolean matches(Playlist other) {
		// Differing sizes fail at once, before any track-by-track comparison.
		if (!isSameAs(other) || other.tracks.size() != tracks.size()) {
			return false;
		}
		for (int i = 0; i < tracks.size(); i++) {
			if (!AudioItem.isSameItem(tracks.get(i), other.tracks.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Moves back one track, from the first (or from none) to the last. Returns the new current
	 * index, -1 for an empty list.
	 */
	public int previous() {
		int count = tracks.size();
		if (count == 0) {
			return -1;
		}
		// With 5 tracks, current 3 becomes 2; current 0, -1 or any index out of range becomes 4.
		currentIndex = currentIndex > 0 && currentIndex < count ? currentIndex - 1 : count - 1;
		return currentIndex;
	}

	/**
	 * Moves to the track that follows and returns its index. AUTOMATIC keeps a ONE_TRACK repeat on
	 * its track and, unless repeating ALL_TRACKS, returns -1 at the end without moving; MANUAL
	 * wraps from the last track to the first. SHUFFLE picks another track at random.
	 */
	public int next(AdvanceMode mode) {
		int count = tracks.size();
		if (count == 0) {
			return -1;
		}
		// MANUAL skips this check, so a user's skip still moves off a track set to repeat.
		if (mode == AdvanceMode.AUTOMATIC && options.repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
			return currentIndex;
		}
		int index;
		if (options.shuffleMode == ShuffleMode.SHUFFLE && count > 1) {
			// Draws from count - 1 slots and shifts past the current one, so the same track never
			// comes twice in a row; with 5 tracks and current 2, draws 0 to 3 map to 0, 1, 3 and
			// 4.
			index = random.nextInt(count - 1);
			if (index >= currentIndex && currentIndex >= 0) {
				index++;
			}
		} else {
			index = currentIndex + 1;
			if (index >= count) {
				// Example with 4 tracks and current 3: AUTOMATIC with repeat OFF returns -1, while
				// ALL_TRACKS or MANUAL gives 0.
				if (mode == AdvanceMode.AUTOMATIC && options.repeatMode != RepeatMode.ALL_TRACKS) {
					return -1;
				}
				index = 0;
			}
		}
		currentIndex = index;
		return index;
	}
}
