/*
 * An immutable, parcelable record of one track. Its kind tests look only at the URI prefix and the
 * track type, and isSameItem is how two parcelled copies are matched.
 */
package com.mivorio.dev86290.app219486;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The URI says where it lives: an http(s) address is remote, a path or
 * file: URI is a local file, and anything else is an asset in the playlist's folder. The duration
 * is in seconds, 0 when unknown.
 */
public final class AudioItem implements Parcelable {
	private final String uri;
	private final String title;
	private final String description;
	private final String pubDate;
	private final String artist;
	private final String album;
	private final int duration;
	private final TrackType trackType;

	public AudioItem(String uri, String title, String description, String pubDate, String artist,
			String album, int duration, TrackType trackType) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.pubDate = pubDate;
		this.artist = artist;
		this.album = album;
		this.duration = duration;
		this.trackType = trackType;
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPubDate() {
		return pubDate;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public int getDuration() {
		return duration;
	}

	public TrackType getTrackType() {
		return trackType;
	}

	public boolean isRemote() {
		return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
	}

	public boolean isLocalFile() {
		return uri != null && (uri.startsWith("/") || uri.startsWith("file:"));
	}

	public boolean isAsset() {
		// A null URI is neither remote nor local, so it counts as an asset.
		return !isRemote() && !isLocalFile();
	}

	public boolean isUnsupported() {
		return trackType == TrackType.UNSUPPORTED;
	}

	public boolean isDownloadable() {
		// An http item of type UNSUPPORTED is remote but not downloadable.
		return isRemote() && !isUnsupported();
	}

	/**
	 * Items travel as parcel copies, so two are the same when URI and title agree. Two nulls are
	 * the same; a null and an item are not.
	 */
	public static boolean isSameItem(AudioItem a, AudioItem b) {
		if (a == null || b == null) {
			return a == b;
		}
		// Description, dates, artist, album, duration and type are ignored, so a copy with other
		// metadata still matches.
		return EqualityUtil.objectEquals(a.uri, b.uri) && EqualityUtil.objectEquals(a.title, b.title);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(pubDate);
		out.writeString(artist);
		out.writeString(album);
		out.writeInt(duration);
		// trackType must not be null, since name() is called on it.
		out.writeString(trackType.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			// Reads the six strings, the int and the type name in the order writeToParcel wrote
			// them.
			return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readInt(), TrackType.valueOf(in.readString()));
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
