/*
 * Implements CacheStore as a map from track URI to CacheItem, with all access under the object's
 * lock. Reads of an absent key return CacheItem.empty() and never add an entry; setters create the
 * entry on demand. The listener is always called outside the lock. The Parcel form is a count
 * followed by, for each entry, the key, status name, file path, index and completed flag; the
 * Parcel constructor reads them back in that same order.
 */
package com.mivorio.dev86290.app219486;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache: a CacheItem per URI. A status change is reported to the listener. The map
 * travels to AudioCacheSaver and back from AudioCacheLoader as a Parcelable; the listener does
 * not travel with it.
 */
public class AudioCacheMap implements CacheStore, Parcelable {
	public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

	static final AudioCacheMap DEFAULT_CACHE = new AudioCacheMap();

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheListener listener;

	public AudioCacheMap() {
	}

	/**
	 * Field order must match writeToParcel exactly. An unknown status name makes valueOf throw.
	 */
	AudioCacheMap(Parcel in) {
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			String key = in.readString();
			CacheItem item = new CacheItem();
			item.status = CacheStatus.valueOf(in.readString());
			item.filePath = in.readString();
			item.index = in.readInt();
			// Booleans travel as ints: 1 for true, 0 for false.
			item.completed = in.readInt() != 0;
			items.put(key, item);
		}
	}

	@Override
	public synchronized void writeToParcel(Parcel out, int flags) {
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeString(entry.getKey());
			out.writeString(item.status.name());
			out.writeString(item.filePath);
			out.writeInt(item.index);
			out.writeInt(item.completed ? 1 : 0);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Not synchronized itself; it is only called from synchronized methods or blocks.
	 */
	private CacheItem itemFor(String key) {
		CacheItem item = items.get(key);
		if (item == null) {
			item = new CacheItem();
			items.put(key, item);
		}
		return item;
	}

	@Override
	public synchronized void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized boolean containsItem(String key) {
		return items.containsKey(key);
	}

	@Override
	public synchronized CacheItem getCacheItem(String key) {
		CacheItem item = items.get(key);
		// A missing key gives an empty item without adding it, so reading never grows the map.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public synchronized int getItemIndex(String key) {
		return getCacheItem(key).index;
	}

	@Override
	public synchronized void setItemIndex(String key, int index) {
		itemFor(key).index = index;
	}

	@Override
	public synchronized CacheStatus getStatus(String key) {
		return getCacheItem(key).status;
	}

	@Override
	public void setStatus(String key, CacheStatus status) {
		CacheListener changed = null;
		synchronized (this) {
			CacheItem item = itemFor(key);
			// Setting the status it already has changes nothing and notifies no one.
			if (item.status != status) {
				item.status = status;
				changed = listener;
			}
		}
		// The listener is read under the lock but called after it is released, so the listener
		// never runs while the map is locked.
		if (changed != null) {
			changed.onCacheUpdated(key, status);
		}
	}

	@Override
	public void setItemStatus(String key, int index, CacheStatus status) {
		// The index is stored first, so a listener woken by the status change already sees the new
		// index.
		setItemIndex(key, index);
		setStatus(key, status);
	}

	@Override
	public synchronized String getFilePath(String key) {
		return getCacheItem(key).filePath;
	}

	@Override
	public synchronized void setFilePath(String key, String filePath) {
		itemFor(key).filePath = filePath;
	}

	/**
	 * The name of the cached file.
	 */
	@Override
	public synchronized String getItemLabel(String key) {
		// File.getName keeps only the last path component of the stored path.
		return new File(getFilePath(key)).getName();
	}

	@Override
	public synchronized boolean isDownloaded(String key) {
		return getCacheItem(key).completed;
	}

	@Override
	public synchronized void setCompleted(String key, boolean completed) {
		itemFor(key).completed = completed;
	}

	/**
	 * The app's own folder on external storage.
	 */
	@Override
	public String getCacheDirectory() {
		// Rebuilt from the external storage root on each call.
		return Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.mivorio.dev86290.app219486/cache";
	}

	/**
	 * The path depends on the URI alone: the cache directory, the URI's hash in hex and its last
	 * path segment, e.g. ".../cache/5e8f1a2b_episode1.mp3".
	 */
	@Override
	public String buildFilePath(String uri) {
		String name = Uri.parse(uri).getLastPathSegment();
		// A URI with no path segment, such as a bare host, gives a name that ends in the
		// underscore.
		return getCacheDirectory() + File.separator + Integer.toHexString(uri.hashCode()) + "_" + (name != null ? name : "");
	}

	/**
	 * The keys of the entries that have a file path.
	 */
	synchronized ArrayList<String> getItemsWithFiles() {
		ArrayList<String> keys = new ArrayList<String>();
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			// An empty path means the entry has no file, so it is left out.
			if (entry.getValue().filePath.length() > 0) {
				keys.add(entry.getKey());
			}
		}
		return keys;
	}

	/**
	 * Drops the entry; the listener hears that its status is NONE again.
	 */
	void removeItem(String key) {
		CacheListener changed;
		synchronized (this) {
			items.remove(key);
			changed = listener;
		}
		// The listener is told even when the key was not in the map.
		if (changed != null) {
			changed.onCacheUpdated(key, CacheStatus.NONE);
		}
	}
}
