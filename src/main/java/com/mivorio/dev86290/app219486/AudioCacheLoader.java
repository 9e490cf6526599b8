/*
 * Runs on the IntentService worker thread and rebuilds an AudioCacheMap from the raw Parcel bytes
 * that AudioCacheSaver wrote. The reply always carries the FILENAME it was asked for, so a
 * receiver can match replies to requests.
 */
package com.mivorio.dev86290.app219486;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Reads the FILENAME file written by AudioCacheSaver and broadcasts LOADED with the map as
 * AUDIO_CACHE. A file that does not exist yet gives an empty map; one that cannot be read gives
 * ERROR.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FILENAME");
		Intent broadcast = new Intent("com.mivorio.dev86290.app219486.AudioCacheLoader.broadcast.LOADED");
		try {
			AudioCacheMap cache = new AudioCacheMap();
			File file = getFileStreamPath(filename);
			if (file.exists()) {
				// Reads the whole file into memory in one array sized from its length.
				byte[] data = new byte[(int)file.length()];
				DataInputStream in = new DataInputStream(new FileInputStream(file));
				try {
					in.readFully(data);
				} finally {
					in.close();
				}
				Parcel parcel = Parcel.obtain();
				try {
					parcel.unmarshall(data, 0, data.length);
					// unmarshall leaves the read position at the end, so it must be rewound before
					// the map's constructor reads.
					parcel.setDataPosition(0);
					cache = new AudioCacheMap(parcel);
				} finally {
					// Recycled even when parsing throws.
					parcel.recycle();
				}
			}
			broadcast.putExtra("com.mivorio.dev86290.app219486.extra.AUDIO_CACHE", cache);
		} catch (Exception e) {
			broadcast.setAction("com.mivorio.dev86290.app219486.AudioCacheLoader.broadcast.ERROR");
		}
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Added on both the success and the error path.
		broadcast.putExtra("com.mivorio.dev86290.app219486.extra.FILENAME", filename);
		sendBroadcast(broadcast);
	}
}
