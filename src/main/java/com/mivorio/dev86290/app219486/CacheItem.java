/*
 * Plain mutable record whose fields the cache code reads and sets directly; empty() gives the
 * defaults shown here.
 */
package com.mivorio.dev86290.app219486;

/**
 * One entry of the audio cache: its status, the path of its file, the saved playback position
 * (-1 when none is saved) and whether the file has been downloaded completely.
 */
public final class CacheItem {
	CacheStatus status = CacheStatus.NONE;
	String filePath = "";
	int index = -1;
	boolean completed;

	static CacheItem empty() {
		return new CacheItem();
	}
}
