/*
 * Runs as a queued IntentService: every start intent, downloads and cancels alike, is handled in
 * turn on one worker thread, but onStartCommand inspects each cancel on the main thread first. The
 * worker publishes the URI it is fetching and its ProgressCounter under the service lock. A cancel
 * for that URI flips the counter's flag, and a cancel for any other URI is parked in
 * cancelRequests. download streams the body to the file while the counter decides whether to go
 * on, and onHandleIntent turns the outcome into one final broadcast.
 */
package com.mivorio.dev86290.app219486;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Downloads FROM_URI to TO_PATH, one request after the other, and broadcasts DOWNLOADING,
 * PROGRESS, then DOWNLOADED, CANCELLED or ERROR. A response whose media type is one of the
 * UNACCEPTABLE_MIME_TYPES is refused. The CANCEL action is seen as soon as it arrives: it stops
 * the running transfer of its URI, or the queued one when its turn comes. A cancelled or failed
 * transfer leaves no file behind.
 */
public class FileDownloader extends IntentService {
	private static final String CANCEL = "com.mivorio.dev86290.app219486.FileDownloader.action.CANCEL";
	private static final String FROM_URI = "com.mivorio.dev86290.app219486.extra.FROM_URI";

	/**
	 * URIs cancelled before their download began, guarded by this service's lock like currentUri
	 * and counter.
	 */
	private final HashSet<String> cancelRequests = new HashSet<String>();
	private String currentUri;
	private ProgressCounter counter;
	private long lastProgressTime;

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread as soon as the intent arrives, ahead of the queue, which is
		// how a cancel reaches a transfer already in progress.
		if (intent != null && CANCEL.equals(intent.getAction())) {
			String fromUri = intent.getStringExtra(FROM_URI);
			synchronized (this) {
				if (fromUri != null && fromUri.equals(currentUri)) {
					counter.cancelled = true;
				} else {
					// Parked so the queued download takes it when its turn comes; if no download
					// is queued, the cancel's own turn removes it.
					cancelRequests.add(fromUri);
				}
			}
		}
		// The cancel is still queued, so it reaches onHandleIntent after any download intent that
		// arrived before it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fromUri = intent.getStringExtra(FROM_URI);
		if (CANCEL.equals(intent.getAction())) {
			// A request for a URI that was neither running nor queued
			boolean unused;
			synchronized (this) {
				unused = cancelRequests.remove(fromUri);
			}
			// When a download took the entry or a running transfer was stopped, that download
			// sends CANCELLED, so no broadcast is sent twice.
			if (unused) {
				sendBroadcast(result("CANCELLED", fromUri, null));
			}
			return;
		}
		String toPath = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.TO_PATH");
		ProgressCounter progress = new ProgressCounter(this, fromUri);
		synchronized (this) {
			currentUri = fromUri;
			counter = progress;
			// Publishing the URI and counter and taking any parked cancel in one locked step means
			// a racing cancel either sits in the set and is consumed here, or lands on this
			// counter.
			progress.cancelled = cancelRequests.remove(fromUri);
		}
		File file = new File(toPath);
		Intent broadcast;
		try {
			if (!progress.cancelled) {
				download(intent, fromUri, toPath, progress);
			}
			// Checked again after download because a cancel may set the flag mid-transfer; the
			// partial file is then deleted.
			if (progress.cancelled) {
				file.delete();
				broadcast = result("CANCELLED", fromUri, toPath);
			} else {
				broadcast = result("DOWNLOADED", fromUri, toPath);
				broadcast.putExtra("com.mivorio.dev86290.app219486.extra.AUTOPLAY", intent.getBooleanExtra("com.mivorio.dev86290.app219486.extra.AUTOPLAY", false));
			}
		} catch (IOException e) {
			file.delete();
			broadcast = result("ERROR", fromUri, toPath);
			broadcast.putExtra("com.mivorio.dev86290.app219486.extra.ERROR_MESSAGE", e.getMessage());
		}
		// Cleared before broadcasting, so a cancel arriving now is parked rather than set on a
		// finished counter.
		synchronized (this) {
			currentUri = null;
			counter = null;
		}
		sendBroadcast(broadcast);
	}

	private void download(Intent intent, String fromUri, String toPath, ProgressListener progress) throws IOException {
		HttpURLConnection connection = (HttpURLConnection)new URL(fromUri).openConnection();
		try {
			connection.setRequestProperty("Accept", intent.getStringExtra("com.mivorio.dev86290.app219486.extra.ACCEPT_HEADER"));
			int code = connection.getResponseCode();
			// A 4xx or 5xx status becomes an IOException, so onHandleIntent deletes the file and
			// broadcasts ERROR carrying this code and message.
			if (code >= 400) {
				throw new IOException(code + " " + connection.getResponseMessage());
			}
			ArrayList<String> refused = intent.getStringArrayListExtra("com.mivorio.dev86290.app219486.extra.UNACCEPTABLE_MIME_TYPES");
			if (refused != null && ConnectionUtil.matchesAny(connection, refused)) {
				throw new IOException(getString(R.string.download_refused_mime_type, connection.getContentType()));
			}
			// DOWNLOADING goes out only after the status and media type checks pass, so a refused
			// response is never announced as downloading.
			sendBroadcast(result("DOWNLOADING", fromUri, toPath));
			// getContentLength gives -1 when the length is unknown, so total is then 0 and
			// PROGRESS carries 0 as the total.
			long total = Math.max(0, connection.getContentLength());
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(toPath);
			try {
				byte[] buffer = new byte[8192];
				int count;
				// reportProgress runs before each read, and the loop ends when it answers true or
				// when the stream ends.
				while (!progress.reportProgress(total) && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					progress.onBytesRead(count);
				}
			} finally {
				// Both streams close even when a read or write throws, and the outer finally then
				// releases the connection.
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Broadcasts PROGRESS at the start, at most every half second after it, and when the total is
	 * reached.
	 */
	final void updateProgress(String fromUri, long total, long bytesRead) {
		long now = SystemClock.uptimeMillis();
		// Example: with lastProgressTime 1000, a call at 1300 is skipped and one at 1500 sends;
		// bytesRead 0 or equal to total always sends.
		if (bytesRead == 0 || bytesRead == total || now - lastProgressTime >= 500) {
			lastProgressTime = now;
			Intent broadcast = result("PROGRESS", fromUri, null);
			broadcast.putExtra("com.mivorio.dev86290.app219486.extra.PROGRESS_BYTES", bytesRead);
			broadcast.putExtra("com.mivorio.dev86290.app219486.extra.TOTAL_BYTES", total);
			sendBroadcast(broadcast);
		}
	}

	private static Intent result(String name, String fromUri, String toPath) {
		Intent broadcast = new Intent("com.mivorio.dev86290.app219486.FileDownloader.broadcast." + name);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(FROM_URI, fromUri);
		broadcast.putExtra("com.mivorio.dev86290.app219486.extra.TO_PATH", toPath);
		return broadcast;
	}
}
