/*
 * Runs File.delete off the main thread on the first path only and reports true or false to the
 * callback back on the main thread; false covers a missing file or a non-empty directory.
 */
package com.mivorio.dev86290.app219486;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the file at the given path in the background and tells the callback the outcome.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
	private final DeleteCallback callback;

	FileDeleteTask(DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onDeleted(deleted);
	}
}
