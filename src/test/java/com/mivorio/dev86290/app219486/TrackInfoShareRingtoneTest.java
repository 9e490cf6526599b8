package com.mivorio.dev86290.app219486;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoShareRingtoneTest {
	private static final String RINGTONE = "com.mivorio.dev86290.app219486.SetRingtoneService.";
	private final AppHost host = new AppHost();

	/** Serves one connection with the given head and body, as a stream or file server would. */
	private static String serve(String head, byte[] body) throws Exception {
		return serve(head, body, new CountDownLatch(0));
	}

	/** The answer waits for the gate to open. */
	private static String serve(String head, byte[] body, CountDownLatch gate) throws Exception {
		ServerSocket server = new ServerSocket(0);
		new Thread(() -> {
			try (ServerSocket s = server; Socket socket = s.accept()) {
				InputStream in = socket.getInputStream();
				int a = 0, b = 0, c = 0, d;
				while ((d = in.read()) != -1 && !(a == '\r' && b == '\n' && c == '\r' && d == '\n')) {
					a = b;
					b = c;
					c = d;
				}
				gate.await();
				OutputStream out = socket.getOutputStream();
				out.write((head + "\r\n\r\n").getBytes("ISO-8859-1"));
				out.write(body);
				out.flush();
			} catch (Exception e) {
				// the client went away
			}
		}).start();
		return "http://127.0.0.1:" + server.getLocalPort() + "/";
	}

	/** An ICY stream: 8 audio bytes, then a 32-byte metadata block (a 32-character text fills it). */
	private static String icyStream(String name, String metadata, CountDownLatch gate) throws Exception {
		byte[] body = new byte[8 + 1 + 32 + 16];
		body[8] = 2;
		System.arraycopy(metadata.getBytes("ISO-8859-1"), 0, body, 9, metadata.length());
		return serve("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: " + name + "\r\nicy-metaint: 8", body, gate);
	}

	private Podcast8875 listScreen(AudioItem... items) {
		Podcast8875 activity = Robolectric.buildActivity(Podcast8875.class).setup().get();
		host.settle();
		activity.playlist = new PlaylistBuilder("test", "Test").setFolder("Podcast8875")
				.with(Arrays.asList(items)).build();
		return activity;
	}

	private static AudioItem item(String uri, String title, TrackType type) {
		return new AudioItem(uri, title, "About " + title, null, "Item artist", "Item album", 0, type);
	}

	/** The context menu's track info entry for the row. */
	private static void showTrackInfo(Podcast8875 activity, int position) {
		RoboMenuItem menuItem = new RoboMenuItem(position);
		menuItem.setGroupId(Podcast8875.MENU_GROUP_TRACK_INFO);
		activity.onContextItemSelected(menuItem);
	}

	private void ok(Podcast8875 activity, Dialog dialog) {
		dialog.findViewById(android.R.id.button1).performClick();
		host.settle();
		// Robolectric prepares a managed dialog only when it creates it; forgetting both makes the
		// next showing prepare them again, as Android does on every showing.
		activity.removeDialog(2);
		activity.removeDialog(3);
	}

	private static String shown(Dialog dialog, int id) {
		TextView view = dialog.findViewById(id);
		return view.getVisibility() == TextView.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void trackInfoShowsTheStreamTitleOfALiveStreamAndTheTagsOfAnEpisode() throws Exception {
		String stream = icyStream("Test FM", "StreamTitle='The Band - A Song';", new CountDownLatch(0));
		String remote = "http://localhost:8089/podcast/episode1.mp3";
		ShadowMediaMetadataRetriever.addMetadata(remote, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tag title");
		ShadowMediaMetadataRetriever.addMetadata(remote, MediaMetadataRetriever.METADATA_KEY_YEAR, "2012");
		Podcast8875 activity = listScreen(item(stream, "Radio", TrackType.LIVE_STREAM), item(remote, "Remote", TrackType.AUDIO));

		showTrackInfo(activity, 0);
		host.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("The Band - A Song", shown(dialog, R.id.title_text));
		assertEquals("Test FM", shown(dialog, R.id.shoutcast_text));
		assertEquals("About Radio", shown(dialog, R.id.description_text));
		assertNull(shown(dialog, R.id.year_text));
		ok(activity, dialog);
		assertFalse(dialog.isShowing());
		assertFalse(activity.showingTrackInfo);

		showTrackInfo(activity, 1);
		host.settle();
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(activity.showingTrackInfo);
		assertEquals("Tag title", shown(dialog, R.id.title_text));
		assertEquals("2012", shown(dialog, R.id.year_text));
		// Tags the file lacks come from the episode.
		assertEquals("Item artist", shown(dialog, R.id.artist_text));
		assertEquals("Item album", shown(dialog, R.id.album_text));
		assertNull(shown(dialog, R.id.shoutcast_text));
	}

	@Test
	public void missingAssetClosesTheLoadingDialogWithAToast() {
		Podcast8875 activity = listScreen(item("missing.mp3", "Gone", TrackType.AUDIO));
		showTrackInfo(activity, 0);
		host.settle();
		assertEquals("Could not read the track info of Gone", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.showingTrackInfo);
		assertNull(activity.trackInfoTask);
	}

	@Test
	public void anAssetLookupRestoredWhileThePlaylistLoadsClosesWithAToast() {
		ActivityController<Podcast8875> controller = Robolectric.buildActivity(Podcast8875.class).setup();
		host.settle();
		AudioItem asset = item("index.html", "Page", TrackType.AUDIO);
		controller.get().playlist = new PlaylistBuilder("test", "Test").setFolder("Website101811").with(Arrays.asList(asset)).build();
		showTrackInfo(controller.get(), 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric cannot open a packed asset, so the lookup is put back in flight by hand.
		controller.get().trackInfoItem = asset;
		ShadowToast.reset();
		controller.recreate();
		// Android shows the saved loading dialog again; Robolectric leaves that to the test.
		controller.get().showDialog(3);
		host.settle();
		assertEquals("Could not read the track info of Page", ShadowToast.getTextOfLatestToast());
		assertNull(controller.get().trackInfoItem);
	}

	@Test
	public void cancellingTheLoadingDialogDropsTheLookup() throws Exception {
		CountDownLatch gate = new CountDownLatch(1);
		Podcast8875 activity = listScreen(item(icyStream("Late FM", "StreamTitle='Late';", gate), "Radio", TrackType.LIVE_STREAM));
		showTrackInfo(activity, 0);
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		gate.countDown();
		host.settle();
		assertNull(activity.trackInfoTask);
		assertFalse(activity.showingTrackInfo);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void streamWithoutMetaintServingAPageGivesEmptyInfo() throws Exception {
		// Without the content type rule, the metaint line in the body would lead to the title.
		String page = serve("HTTP/1.0 200 OK\r\nContent-Type: text/html; charset=utf-8",
				"<p>\r\nicy-metaint: 8\r\n\r\n12345678\u0002StreamTitle='Page';".getBytes("ISO-8859-1"));
		String[] result = new String[2];
		new StreamTitleFetcher((title, station) -> { result[0] = title; result[1] = station; }, 5000L).execute(new String[] { page });
		host.settle();
		assertEquals(Arrays.asList("", ""), Arrays.asList(result));
	}

	private static ResolveInfo sender(String name) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "org.example." + name;
		info.activityInfo.name = "org.example." + name + ".Send";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = info.activityInfo.packageName;
		info.nonLocalizedLabel = name;
		return info;
	}

	private static List<String> rows(ActivityChooserView chooser) {
		ListView list = chooser.getListPopupWindow().getListView();
		String[] labels = new String[list.getAdapter().getCount()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.abs__title)).getText().toString();
		}
		return Arrays.asList(labels);
	}

	@Test
	public void shareChooserListsSendersDefaultFirstAndStartsTheChosenOne() {
		Podcast8875 activity = listScreen();
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Listening");
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, Arrays.asList(sender("Mail"), sender("Chat")));
		ShareActionProvider provider = new ShareActionProvider(activity);
		provider.setShareHistoryFileName("share_history.xml");
		provider.setShareIntent(share);
		ActivityChooserView chooser = (ActivityChooserView) provider.onCreateActionView();
		activity.addContentView(chooser, new ViewGroup.LayoutParams(-2, -2));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ImageView.GONE, chooser.defaultActivityButton.getVisibility());

		chooser.expandActivityButton.performClick();
		assertEquals(Arrays.asList("Mail", "Chat"), rows(chooser));
		ListView list = chooser.getListPopupWindow().getListView();
		list.performItemClick(null, 1, 1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(new ComponentName("org.example.Chat", "org.example.Chat.Send"), started.getComponent());
		assertEquals("Listening", started.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(chooser.isShowingPopup());

		// Chat, chosen once, is now the default: it has its own button and leads the full list.
		assertEquals(ImageView.VISIBLE, chooser.defaultActivityButton.getVisibility());
		chooser.defaultActivityButton.performLongClick();
		assertEquals(Arrays.asList("Chat", "Mail"), rows(chooser));
		chooser.dismissPopup();
		chooser.defaultActivityButton.performClick();
		assertEquals("org.example.Chat", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
	}

	private Intent setRingtone(AudioItem item, int type) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).clearBroadcastIntents();
		app.startService(new Intent(app, SetRingtoneService.class).putExtra(RINGTONE + "AUDIO_ITEM", item)
				.putExtra(RINGTONE + "AUDIO_FOLDER", "Podcast8875").putExtra(RINGTONE + "RINGTONE_TYPE", type));
		host.settle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		return sent.get(0);
	}

	/** The media store's part: answers for audio and keeps what is entered. */
	public static class MediaStoreProvider extends ContentProvider {
		final List<ContentValues> entered = new ArrayList<>();

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return "audio/mpeg"; }
		@Override public Uri insert(Uri uri, ContentValues values) {
			entered.add(values);
			return ContentUris.withAppendedId(uri, entered.size());
		}
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void setRingtoneServiceCopiesTheEpisodeAndMakesItTheNotificationSound() throws Exception {
		MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		Intent reply = setRingtone(item("http://localhost:8089/podcast/episode2.mp3", "Episode 2", TrackType.AUDIO),
				RingtoneManager.TYPE_NOTIFICATION);
		assertEquals(RINGTONE + "RINGTONE_SET", reply.getAction());
		File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), "episode2.mp3");
		assertEquals(new File("stubs/www/podcast/episode2.mp3").length(), copy.length());
		ContentValues entry = media.entered.get(0);
		assertEquals(copy.getAbsolutePath(), entry.getAsString("_data"));
		assertEquals("Episode 2", entry.getAsString("title"));
		assertTrue(entry.getAsBoolean("is_notification"));
		assertFalse(entry.getAsBoolean("is_ringtone"));
		Uri sound = RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_NOTIFICATION);
		assertEquals(1, ContentUris.parseId(sound));
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void setRingtoneServiceReportsAnErrorWhenTheAudioCannotBeRead() throws Exception {
		Intent reply = setRingtone(item("http://localhost:8089/podcast/none.mp3", "None", TrackType.AUDIO),
				RingtoneManager.TYPE_ALARM);
		assertEquals(RINGTONE + "ERROR", reply.getAction());
		assertTrue(reply.getStringExtra("com.mivorio.dev86290.app219486.extra.ERROR_MESSAGE").contains("none.mp3"));
	}

	@Test
	public void imageLoaderDeliversTheDownloadedImageAndHtmlImagesGetThePlaceholder() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		String url = serve("HTTP/1.0 200 OK\r\nContent-Type: image/png", png.toByteArray());
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		view.setTag(url);
		assertNull(ImageLoader.create().load(url, new ImageViewCallback(view, url)));
		AppHost.await(() -> view.getDrawable() != null);
		assertTrue(view.getDrawable() instanceof BitmapDrawable);
		assertNull(view.getTag());

		Spanned html = Html.fromHtml("<p>Cover <img src=\"" + url + "\"></p>", new HtmlImageGetter(), null);
		ImageSpan[] images = html.getSpans(0, html.length(), ImageSpan.class);
		assertSame(PlaceholderImages.placeholderDrawable, images[0].getDrawable());
	}
}
