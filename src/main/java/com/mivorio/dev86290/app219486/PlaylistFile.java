/*
 * Saves a playlist, its options and its tracks as one JSON object in app-private storage, and
 * rebuilds it from that text. loadFromStorage reads the whole file in 4096-char chunks and then
 * parses it, while writeTo emits the same keys, so a key added on one side must be added on the
 * other. status is the one field shared across threads: loadFromStorage moves it from RUNNING to
 * DONE or ERROR, and a CANCELLED written elsewhere stops both the read loop and the parse.
 * timestamp passes through both directions unchanged.
 */
package com.mivorio.dev86290.app219486;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A playlist as a JSON file in the app's files folder. The timestamp is the time the playlist was
 * expanded from its feeds; it is written and read back unchanged, so the age the playlist manager
 * measures is the age of the feed data. The status may be set to CANCELLED from another thread.
 */
final class PlaylistFile {
	/**
	 * volatile so that a CANCELLED written by another thread is seen by the read loop at its next
	 * check.
	 */
	volatile FileStatus status = FileStatus.PENDING;
	/**
	 * Taken from the Playlist when built from one, or from the "timestamp" key on load.
	 */
	long timestamp;
	Playlist playlist;

	PlaylistFile() {
	}

	PlaylistFile(Playlist playlist) {
		this.playlist = playlist;
		this.timestamp = playlist.getTimestamp();
	}

	boolean isCancelled() {
		return status == FileStatus.CANCELLED;
	}

	/**
	 * A missing file throws FileNotFoundException. A file that is not a playlist leaves the status
	 * ERROR, and a cancelled read leaves it CANCELLED; the playlist is set only when DONE.
	 */
	void loadFromStorage(Context context, String name) throws IOException {
		// The read loop and the check after it go on only while the status is RUNNING.
		status = FileStatus.RUNNING;
		StringBuilder text = new StringBuilder();
		Reader in = new InputStreamReader(context.openFileInput(name), "UTF-8");
		try {
			char[] buffer = new char[4096];
			int n;
			// The status is tested before every read, so a cancel takes effect within one
			// 4096-char chunk.
			while (status == FileStatus.RUNNING && (n = in.read(buffer)) != -1) {
				text.append(buffer, 0, n);
			}
		} finally {
			// Closed in finally so the stream is released even when read throws; that IOException
			// still reaches the caller, and the status stays RUNNING.
			in.close();
		}
		// Reached with CANCELLED when the loop stopped early; the partial text is dropped without
		// parsing.
		if (status != FileStatus.RUNNING) {
			return;
		}
		try {
			JSONObject json = new JSONObject(text.toString());
			Playlist.Options options = new Playlist.Options();
			// A missing key gives null, the same as writeTo leaving out a null folder or
			// detailActivity.
			options.folder = json.optString("folder", null);
			options.detailActivity = json.optString("detailActivity", null);
			// valueOf expects the name() strings that writeTo stores; an unknown name throws
			// IllegalArgumentException, which the second catch turns into ERROR.
			options.refreshMode = RefreshMode.valueOf(json.getString("refreshMode"));
			options.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
			options.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
			List<AudioItem> tracks = new ArrayList<AudioItem>();
			JSONArray items = json.getJSONArray("tracks");
			for (int i = 0; i < items.length(); i++) {
				JSONObject t = items.getJSONObject(i);
				// uri and type are required, because getString throws JSONException when they are
				// missing; a missing duration becomes 0 through optInt.
				tracks.add(new AudioItem(t.getString("uri"), t.optString("title", null), t.optString("description", null),
						t.optString("pubDate", null), t.optString("artist", null), t.optString("album", null),
						t.optInt("duration"), TrackType.valueOf(t.getString("type"))));
			}
			Map<String, String> extras = new HashMap<String, String>();
			JSONObject e = json.getJSONObject("extras");
			for (Iterator<String> keys = e.keys(); keys.hasNext();) {
				String key = keys.next();
				extras.put(key, e.getString(key));
			}
			// Stored in the field as well, so a later writeTo keeps the same expansion time.
			timestamp = json.getLong("timestamp");
			Playlist p = new Playlist(json.getString("id"), json.optString("title", null), json.optString("description", null),
					options, tracks, extras, timestamp);
			p.setCurrentIndex(json.optInt("currentIndex", -1));
			// Assigned only after every key has parsed, so a failure leaves the previous playlist
			// in place.
			playlist = p;
			status = FileStatus.DONE;
		} catch (JSONException ex) {
			ex.printStackTrace();
			status = FileStatus.ERROR;
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
			status = FileStatus.ERROR;
		}
	}

	/**
	 * Writes the playlist as UTF-8 JSON; null values are left out.
	 */
	void writeTo(DataOutputStream out) throws IOException {
		try {
			Playlist.Options options = playlist.getOptions();
			JSONArray items = new JSONArray();
			for (AudioItem item : playlist.getTracks()) {
				items.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
						.put("description", item.getDescription()).put("pubDate", item.getPubDate())
						.put("artist", item.getArtist()).put("album", item.getAlbum())
						.put("duration", item.getDuration()).put("type", item.getTrackType().name()));
			}
			// currentIndex is written so that the position survives a reload; extras become a JSON
			// object whose values the loader reads back with getString.
			JSONObject json = new JSONObject().put("id", playlist.getId()).put("title", playlist.getTitle())
					.put("description", playlist.getDescription()).put("timestamp", timestamp)
					.put("currentIndex", playlist.getCurrentIndex()).put("folder", options.folder)
					.put("detailActivity", options.detailActivity).put("refreshMode", options.refreshMode.name())
					.put("shuffleMode", options.shuffleMode.name()).put("repeatMode", options.repeatMode.name())
					.put("extras", new JSONObject(playlist.getExtras())).put("tracks", items);
			out.write(json.toString().getBytes("UTF-8"));
		} catch (JSONException ex) {
			// Wrapped so callers deal with one exception type; only the exception's text is kept.
			throw new IOException(ex.toString());
		}
	}
}
