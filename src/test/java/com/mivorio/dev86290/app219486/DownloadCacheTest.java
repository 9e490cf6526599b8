/*
 * Tests of episode downloads into the audio cache, started from the podcast list's row context
 * menus and from the episode screen's menu. Each test gets a fresh AppHost and opens the list,
 * then settles so the stub server's feed has filled it. It picks menu entries and settles again
 * before reading cache status, broadcast extras, files on disk and row labels. Some tests point
 * the first episode at a local server made by serve, whose responses can fail, declare html or
 * stall on a latch. MediaPlayer data sources are registered by file path or address before
 * anything plays.
 */
package com.mivorio.dev86290.app219486;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Downloads into the audio cache from both podcast screens, with the feed of the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadCacheTest {
	/**
	 * Feed addresses in the order the list shows them, row 0 being episode3.
	 */
	private static final String[] URIS = { "http://localhost:8089/podcast/episode3.mp3",
			"http://localhost:8089/podcast/episode2.mp3", "http://localhost:8089/podcast/episode1.mp3" };
	/**
	 * Group ids of the row context menu's entries; rowMenu matches on these.
	 */
	private static final int DOWNLOAD_AND_PLAY = 11, DOWNLOAD = 12, CANCEL = 13, STREAM = 14, PLAY = 15, REWIND = 18, DELETE = 19;
	private final Application app = RuntimeEnvironment.getApplication();
	private AppHost host;
	/**
	 * Only the latest server from serve; tearDown stops it.
	 */
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
	}

	private Podcast8875 open() {
		Podcast8875 list = Robolectric.buildActivity(Podcast8875.class).setup().get();
		host.settle();
		return list;
	}

	private ActivityController<Podcast8875_Episode> openEpisode(Podcast8875 list, int row) {
		ListView rows = rows(list);
		rows.performItemClick(rows.getChildAt(row), row, row);
		host.settle();
		// Built from the intent the row click recorded; the controller is returned so a test can
		// later pause and stop the screen.
		ActivityController<Podcast8875_Episode> c = Robolectric.buildActivity(Podcast8875_Episode.class,
				shadowOf(list).getNextStartedActivity()).setup();
		host.settle();
		return c;
	}

	private static ListView rows(Podcast8875 list) {
		ListView rows = list.getListView();
		shadowOf(rows).populateItems();
		return rows;
	}

	/** The groups of the row's context menu; picks the entry of the given group when there is one. */
	private List<Integer> rowMenu(Podcast8875 list, int row, int group) {
		ListView rows = rows(list);
		// True only if the row has a context menu; Robolectric shows it as an AlertDialog whose
		// list holds the MenuItems.
		assertTrue(rows.showContextMenuForChild(rows.getChildAt(row)));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView menu = dialog.getListView();
		List<Integer> groups = new ArrayList<>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			groups.add(((MenuItem) menu.getAdapter().getItem(i)).getGroupId());
		}
		// A group not offered dismisses the menu instead, so callers pass -1 just to read which
		// groups are there.
		if (groups.contains(group)) {
			// Clicks the first entry with that group, by its position in the list.
			menu.performItemClick(null, groups.indexOf(group), 0);
		} else {
			dialog.dismiss();
		}
		return groups;
	}

	private static String status(Podcast8875 list, int row) {
		return ((TextView) rows(list).getChildAt(row).findViewById(R.id.episode_status)).getText().toString();
	}

	private List<String> broadcasts(String action, String extra) {
		List<String> values = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// Matches by suffix, so callers pass only the tail of the action, while the extra name
			// gets the app's full prefix here; for example "STATUS" reads the extra named with the
			// prefix plus STATUS.
			if (intent.getAction().endsWith(action)) {
				values.add(String.valueOf(intent.getExtras().get("com.mivorio.dev86290.app219486.extra." + extra)));
			}
		}
		return values;
	}

	private void playable(String uri) {
		// A downloaded episode plays from its cached file, so ten seconds of sound with no
		// preparation delay is registered for that path, not for the address.
		String file = AudioCacheMap.DEFAULT_CACHE.buildFilePath(uri);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(10000, 0));
	}

	/** Serves the given paths from a server of the test: "/error" fails, "/page" is html, "/slow" waits. */
	private String serve(String path, CountDownLatch gate) throws Exception {
		// Port 0 lets the system pick a free port; the returned address carries it.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String p = exchange.getRequestURI().getPath();
			exchange.getResponseHeaders().set("Content-Type", p.equals("/page") ? "text/html" : "audio/mpeg");
			// Every path declares a 65536-byte body; /error answers with status 500 and /page
			// declares text/html.
			exchange.sendResponseHeaders(p.equals("/error") ? 500 : 200, 65536);
			try (OutputStream out = exchange.getResponseBody()) {
				// The first 16384 bytes are written and flushed at once, so the app sees data
				// arrive. With a gate, the remaining 49152 bytes wait until the test counts it
				// down or 120 s pass.
				out.write(new byte[16384]);
				out.flush();
				if (gate != null) {
					gate.await(120, TimeUnit.SECONDS);
				}
				out.write(new byte[65536 - 16384]);
			} catch (Exception e) {
				// the app stopped reading
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Points the list's first episode at another address. */
	private static void replaceFirst(Podcast8875 list, String uri) {
		// Copies the tracks so that only the first changes; the new item has the title "Other" and
		// keeps the old track type.
		Playlist p = list.playlist;
		List<AudioItem> tracks = new ArrayList<>(p.getTracks());
		tracks.set(0, new AudioItem(uri, "Other", "", "", "", "", 0, tracks.get(0).getTrackType()));
		list.playlist = new Playlist(p.getId(), p.getTitle(), p.getDescription(), p.getOptions(), tracks, p.getExtras(), p.getTimestamp());
		// Redraws the rows so status labels and context menus follow the new address.
		list.updateList(list.getListView());
	}

	@Test
	public void downloadFromTheEpisodeMenuShowsProgressAndFillsTheCache() {
		Podcast8875 list = open();
		Podcast8875_Episode episode = openEpisode(list, 0).get();
		List<String> texts = new ArrayList<>();
		((TextView) episode.findViewById(R.id.status_text)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
			public void onTextChanged(CharSequence s, int a, int b, int c) {}
			public void afterTextChanged(Editable s) { texts.add(s.toString()); }
		});
		assertTrue(shadowOf(episode).clickMenuItem(R.id.download));
		// QUEUED right after the click, before settle has run the download.
		assertEquals(CacheStatus.QUEUED, episode.audioCache.getStatus(URIS[0]));
		host.settle();

		// Status broadcasts in order; DOWNLOADED is only there because settle ran the whole
		// download.
		assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), broadcasts("STATUS_CHANGE", "STATUS"));
		// 5004 is the stub file's size, as the length check below confirms; the text for 5004 of
		// 5004 bytes must have been shown at some point.
		assertTrue(texts.contains(TimeFormatter.formatProgress(app, 5004, 5004, app.getString(R.string.downloading_x_of_y_bytesize))));
		assertEquals("Downloaded", texts.get(texts.size() - 1));
		File file = new File(episode.audioCache.getFilePath(URIS[0]));
		assertEquals(AudioCacheMap.DEFAULT_CACHE.buildFilePath(URIS[0]), file.getPath());
		assertEquals(5004, file.length());
		assertTrue(episode.audioCache.isDownloaded(URIS[0]));
		assertEquals("Downloaded", status(list, 0));
	}

	@Test
	public void downloadAndPlayPlaysWhenDoneAndACachedItemPlaysAtOnce() {
		Podcast8875 list = open();
		playable(URIS[1]);
		// Row 1 downloads and then plays, using the media info registered for its cached file.
		rowMenu(list, 1, DOWNLOAD_AND_PLAY);
		host.settle();
		AudioService service = host.service(AudioService.class);
		assertEquals(PlayerState.Playing, service.getPlayerState());
		assertEquals(1, service.getCurrentIndex());

		app.startService(new Intent(AudioService.ACTION_STOP, null, app, AudioService.class));
		host.settle();
		assertEquals(PlayerState.Stopped, service.getPlayerState());
		// A second download request for an address already cached, with AUTOPLAY set.
		Intent again = new Intent("com.mivorio.dev86290.app219486.AudioCache.action.DOWNLOAD", null, app, AudioCacheService.class);
		again.putExtra("com.mivorio.dev86290.app219486.extra.FROM_URI", URIS[1]);
		again.putExtra("com.mivorio.dev86290.app219486.extra.AUTOPLAY", true);
		app.startService(again);
		host.settle();
		assertEquals(List.of(URIS[1]), broadcasts("ALREADY_IN_CACHE", "FROM_URI"));
		// Still one DOWNLOADED broadcast, the one from the first download; the repeat only reports
		// ALREADY_IN_CACHE and plays.
		assertEquals(1, broadcasts("FileDownloader.broadcast.DOWNLOADED", "FROM_URI").size());
		assertEquals(PlayerState.Playing, service.getPlayerState());
	}

	/** Points the list's first episode at a slow address and starts its download, which waits for the gate. */
	private String startSlowDownload(Podcast8875 list, CountDownLatch gate) throws Exception {
		String uri = serve("/slow", gate);
		replaceFirst(list, uri);
		rowMenu(list, 0, DOWNLOAD);
		// deliver rather than settle, because settle keeps waiting while the stalled task runs;
		// the test then waits only for DOWNLOADING.
		host.deliver();
		AppHost.await(() -> list.audioCacheService.getStatus(uri) == CacheStatus.DOWNLOADING);
		assertEquals(CacheStatus.DOWNLOADING, list.audioCacheService.getStatus(uri));
		return uri;
	}

	@Test
	public void cancelStopsTheRunningTransferAndBringsTheDownloadEntriesBack() throws Exception {
		CountDownLatch gate = new CountDownLatch(1);
		Podcast8875 list = open();
		String uri = startSlowDownload(list, gate);
		assertEquals("Downloading", status(list, 0));
		rowMenu(list, 0, CANCEL);
		// The cancel is delivered while the transfer is stalled; only then does the gate open, so
		// the server finishes and the download thread stops blocking.
		host.deliver();
		gate.countDown();
		host.settle();

		assertEquals(CacheStatus.CANCELLED, list.audioCacheService.getStatus(uri));
		assertEquals(List.of(uri), broadcasts("FileDownloader.broadcast.CANCELLED", "FROM_URI"));
		assertFalse(list.audioCacheService.isDownloaded(uri));
		assertFalse(new File(list.audioCacheService.getFilePath(uri)).exists());
		// -1 matches no group, so the menu is only read and dismissed.
		assertTrue(rowMenu(list, 0, -1).contains(DOWNLOAD));
	}

	@Test
	public void playDuringARunningDownloadStreamsTheEpisode() throws Exception {
		CountDownLatch gate = new CountDownLatch(1);
		Podcast8875 list = open();
		String uri = startSlowDownload(list, gate);
		// The partial file already exists on disk while the download runs.
		assertTrue(new File(AudioCacheMap.DEFAULT_CACHE.buildFilePath(uri)).exists());
		for (String source : new String[] { uri, URIS[1] }) {
			// Both the slow address and row 1's address are registered, since both are streamed
			// rather than read from the cache.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(10000, 0));
		}
		rowMenu(list, 1, STREAM);
		host.deliver();
		shadowOf(Looper.getMainLooper()).idle();
		// prev moves from row 1 to row 0, whose download is still running, and the player must
		// take its address, not the partial file.
		list.findViewById(R.id.prev).performClick();
		host.deliver();
		assertEquals(DataSource.toDataSource(uri), host.player.getDataSource());
		// Releases the server so settle can finish the stalled download before the test ends.
		gate.countDown();
		host.settle();
	}

	@Test
	public void deleteRemovesTheFileAndBringsTheDownloadEntriesBack() {
		Podcast8875 list = open();
		rowMenu(list, 2, DOWNLOAD);
		host.settle();
		File file = new File(list.audioCacheService.getFilePath(URIS[2]));
		assertTrue(file.exists());
		// Once the episode is downloaded, its menu offers DELETE and no longer DOWNLOAD.
		assertFalse(rowMenu(list, 2, DELETE).contains(DOWNLOAD));
		host.settle();

		assertFalse(file.exists());
		assertFalse(list.audioCacheService.isDownloaded(URIS[2]));
		assertEquals(List.of(URIS[2]), broadcasts("AudioCache.broadcast.DELETED", "FROM_URI"));
		assertEquals(app.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());
		assertTrue(rowMenu(list, 2, -1).contains(DOWNLOAD));
	}

	@Test
	public void aFailedDownloadEndsInErrorWithItsMessage() throws Exception {
		Podcast8875 list = open();
		// Each pass makes a new server and stops it in the loop, because tearDown only stops the
		// last one.
		for (String path : new String[] { "/error", "/page" }) {
			String uri = serve(path, null);
			replaceFirst(list, uri);
			rowMenu(list, 0, DOWNLOAD);
			host.settle();
			server.stop(0);
			assertEquals(CacheStatus.ERROR, list.audioCacheService.getStatus(uri));
			assertEquals("Error", status(list, 0));
			assertFalse(new File(list.audioCacheService.getFilePath(uri)).exists());
		}
		// The 500 case reports the HTTP status line and the html case is refused by its MIME type;
		// the latest toast shows the second error.
		assertEquals(List.of("500 Internal Server Error", app.getString(R.string.download_refused_mime_type, "text/html")),
				broadcasts("AudioCache.broadcast.ERROR", "ERROR_MESSAGE"));
		assertEquals(app.getString(R.string.download_refused_mime_type, "text/html"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDownloadThatFailsOnTheEpisodeScreenEndsShowingItsReason() {
		Podcast8875 list = open();
		// missing.mp3 is not a file under stubs/www, so the stub server answers 404.
		replaceFirst(list, "http://localhost:8089/podcast/missing.mp3");
		Podcast8875_Episode episode = openEpisode(list, 0).get();
		assertTrue(shadowOf(episode).clickMenuItem(R.id.download));
		host.settle();
		assertEquals(app.getString(R.string.error_message, "404 Not Found"),
				((TextView) episode.findViewById(R.id.status_text)).getText().toString());
	}

	@Test
	public void theCacheIsSavedWhenTheEpisodeStopsAndLoadedWhenTheListBinds() {
		Podcast8875 list = open();
		rowMenu(list, 0, DOWNLOAD);
		rowMenu(list, 2, DOWNLOAD);
		host.settle();
		ActivityController<Podcast8875_Episode> episode = openEpisode(list, 1);
		// 4000 is stored as row 1's item index and must survive the save and reload.
		episode.get().audioCache.setItemIndex(URIS[1], 4000);
		// Pausing and stopping the episode screen is what writes Podcast8875_cache.dat.
		episode.pause().stop();
		host.settle();
		assertTrue(app.getFileStreamPath("Podcast8875_cache.dat").exists());

		// The app starts again, and the second download's file is gone meanwhile.
		host.service(AudioCacheService.class).onDestroy();
		// With row 2's file deleted, the reload drops its entry, so its status reads empty.
		assertTrue(new File(AudioCacheMap.DEFAULT_CACHE.buildFilePath(URIS[2])).delete());
		host = new AppHost();
		Podcast8875 again = open();
		AudioCacheService cache = again.audioCacheService;
		assertTrue(cache.isInitialised());
		assertTrue(cache.isDownloaded(URIS[0]));
		assertEquals(4000, cache.getItemIndex(URIS[1]));
		assertFalse(cache.containsItem(URIS[2]));
		assertEquals("Downloaded", status(again, 0));
		assertEquals("", status(again, 2));
		// The stored index makes row 1's menu offer REWIND.
		assertTrue(rowMenu(again, 1, -1).contains(REWIND));
	}

	@Test
	public void aDownloadedEpisodePlaysFromItsCachedFile() {
		Podcast8875 list = open();
		rowMenu(list, 1, DOWNLOAD);
		host.settle();
		playable(URIS[1]);
		rowMenu(list, 1, PLAY);
		host.settle();
		assertEquals(PlayerState.Playing, host.service(AudioService.class).getPlayerState());
		assertEquals(DataSource.toDataSource(AudioCacheMap.DEFAULT_CACHE.buildFilePath(URIS[1])), host.player.getDataSource());
	}
}
