/*
 * Runs on the IntentService worker thread and is the write side of AudioCacheLoader. It flattens
 * the map into a Parcel, writes its raw bytes to the named private file, and broadcasts the
 * outcome with the filename.
 */
package com.mivorio.dev86290.app219486;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the FILENAME file in the app's files folder, then broadcasts
 * SAVED, or ERROR when the file could not be written.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FILENAME");
		AudioCacheMap cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev86290.app219486.extra.AUDIO_CACHE");
		String result = "SAVED";
		Parcel parcel = Parcel.obtain();
		try {
			// Writes the field order that AudioCacheMap's Parcel constructor, and so the loader,
			// reads back.
			cache.writeToParcel(parcel, 0);
			// MODE_PRIVATE replaces any earlier file of this name, and the file is readable only
			// by this app.
			FileOutputStream out = openFileOutput(filename, MODE_PRIVATE);
			try {
				out.write(parcel.marshall());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// Only I/O failures are reported as ERROR.
			result = "ERROR";
		} finally {
			parcel.recycle();
		}
		// The action ends in SAVED or ERROR.
		Intent broadcast = new Intent("com.mivorio.dev86290.app219486.AudioCacheSaver.broadcast." + result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev86290.app219486.extra.FILENAME", filename);
		sendBroadcast(broadcast);
	}
}
