/*
 * Runs the Youtube32091 screen against AppHost and the app's content provider. On an empty
 * database, opening the screen fetches the sample feed, stores its channel and entries, and lists
 * them newest first. Pulling past the list's end fetches again and adds only what is missing; a
 * tap opens the video and marks it read; a failed fetch keeps the list and shows a toast. The
 * provider's trimming of channels over 200 entries, and the matching removal of thumbnails from
 * Picasso's cache, are checked by seeding rows directly. open and pull settle the host after
 * acting, so assertions see finished fetches.
 */
package com.mivorio.dev86290.app219486;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YoutubeScreenTest {
	private AppHost host;
	/**
	 * Reads and writes the same provider the screen uses, to seed data or check what a fetch
	 * stored.
	 */
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	/** Starts the screen and waits for the fetch it starts on an empty list. */
	private Youtube32091 open() {
		Youtube32091 screen = Robolectric.buildActivity(Youtube32091.class).setup().get();
		host.settle();
		return screen;
	}

	/** Pulls the list past its end, as a drag with the last row in view does. */
	private void pull(Youtube32091 screen) {
		ListView list = screen.getListView();
		// The start of a touch scroll is what the screen treats as a pull; the listener is called
		// directly instead of dragging.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		host.settle();
	}

	private static List<String> titles(Youtube32091 screen) {
		ListView list = screen.getListView();
		// Lays out the adapter's rows as children; without it getChildCount would see no rows.
		shadowOf(list).populateItems();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	/**
	 * The three sample titles in the order the list must show them, newest first.
	 */
	private static final List<String> FEED = List.of("Third sample video", "Second sample video", "First sample video");

	@Test
	public void emptyDatabaseFetchesTheFeedAndListsItNewestFirst() throws Exception {
		Youtube32091 screen = open();
		assertEquals(FEED, titles(screen));
		Cursor channel = resolver.query(ChannelsColumns.CONTENT_URI, null, null, null, null);
		assertTrue(channel.moveToFirst());
		assertEquals("Sample Channel", channel.getString(channel.getColumnIndex("title")));
		channel.close();
		View row = screen.getListView().getChildAt(0);
		// The expected text is built the way the row shows it: the ISO pubdate with an XXX offset,
		// formatted in the device's medium date style, so the check holds in any locale.
		String date = android.text.format.DateFormat.getMediumDateFormat(screen)
				.format(new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse("2013-03-15T12:00:00+00:00"));
		assertEquals(date, ((TextView) row.findViewById(R.id.date)).getText().toString());
		ImageView thumbnail = (ImageView) row.findViewById(R.id.thumbnail);
		// Thumbnails load asynchronously, so this waits until a drawable is set before checking
		// it.
		AppHost.await(() -> thumbnail.getDrawable() != null);
		assertNotNull(thumbnail.getDrawable());
	}

	@Test
	public void refreshAddsWhatIsNewAndDoublesNothing() {
		Youtube32091 screen = open();
		// Drop the newest entry, so the next fetch finds it new.
		resolver.delete(EntriesColumns.ENTRIES_URI, "video_id=?", new String[] {"sampleVid03"});
		// The deleted sampleVid03 must come back. A count of exactly 3 shows the two kept entries
		// were not inserted again.
		pull(screen);
		assertEquals(FEED, titles(screen));
		Cursor entries = resolver.query(EntriesColumns.ENTRIES_URI, null, null, null, null);
		assertEquals(3, entries.getCount());
		entries.close();
	}

	@Test
	public void tapOpensTheVideoByItsIdAndMarksItRead() {
		Youtube32091 screen = open();
		ListView list = screen.getListView();
		shadowOf(list).populateItems();
		assertTrue(isBold(titleOfFirstRow(list)));
		// Passes the adapter's own row id, as a real tap would.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://www.youtube.com/watch?v=sampleVid03", intent.getDataString());
		Cursor entry = resolver.query(EntriesColumns.ENTRIES_URI, new String[] {"has_been_read"}, "video_id=?", new String[] {"sampleVid03"}, null);
		entry.moveToFirst();
		assertEquals(1, entry.getInt(0));
		entry.close();
		// Rows are laid out again so they rebind to the updated read flag; the title then loses
		// its bold style.
		shadowOf(list).populateItems();
		assertFalse(isBold(titleOfFirstRow(list)));
	}

	private static boolean isBold(TextView text) {
		// A null typeface means normal style, so it counts as not bold.
		return text.getTypeface() != null && (text.getTypeface().getStyle() & Typeface.BOLD) != 0;
	}

	private static TextView titleOfFirstRow(ListView list) {
		return (TextView) list.getChildAt(0).findViewById(R.id.title);
	}

	@Test
	public void feedThatCannotBeFetchedLeavesTheListAndSaysSo() throws Exception {
		Youtube32091 screen = open();
		// The server answers 404 while the feed file is away.
		Path feed = Paths.get("stubs/www/youtube/channel.xml");
		Path away = Paths.get("stubs/www/youtube/channel.xml.away");
		Files.move(feed, away);
		try {
			pull(screen);
		} finally {
			// Restored in finally even when pull throws, so later tests still find the feed.
			Files.move(away, feed);
		}
		assertEquals(FEED, titles(screen));
		assertEquals(screen.getString(R.string.Youtube32091_feed_error), ShadowToast.getTextOfLatestToast());
	}

	/** Stores a channel with count entries (vN published on day N), each thumbnail in Picasso's cache. */
	private Cache channelWithEntries(int count) throws Exception {
		ContentValues channel = new ContentValues();
		channel.put("title", "Big");
		channel.put("link", "http://localhost/big.xml");
		long channelId = ContentUris.parseId(resolver.insert(ChannelsColumns.CONTENT_URI, channel));
		// Picasso keeps its memory cache in a private field, so reflection reaches it to seed
		// bitmaps.
		Field field = Picasso.class.getDeclaredField("cache");
		field.setAccessible(true);
		Cache cache = (Cache) field.get(Picasso.with(RuntimeEnvironment.getApplication()));
		for (int i = 1; i <= count; i++) {
			ContentValues entry = new ContentValues();
			entry.put("channel_id", channelId);
			entry.put("video_id", "v" + i);
			// %03d gives ordinal dates such as "2013-005T00:00:00+00:00" for i = 5. The zero
			// padding keeps text order equal to day order, which newest-first sorting needs.
			entry.put("pubdate", String.format("2013-%03dT00:00:00+00:00", i));
			entry.put("thumb", "http://localhost/t" + i + ".png");
			resolver.insert(EntriesColumns.ENTRIES_URI, entry);
			// The key is the thumbnail URL followed by a newline, the same form the assertions
			// below look up.
			cache.set("http://localhost/t" + i + ".png\n", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		}
		return cache;
	}

	/** Creates the provider anew, and with it the helper; gives the entries left, newest first. */
	private List<String> entriesAfterNextHelper() {
		// Builds a new provider instance, which per the note above creates a new helper and with
		// it runs the trim.
		Robolectric.setupContentProvider(YouTubeFeedProvider.class, EntriesColumns.ENTRIES_URI.getAuthority());
		Cursor entries = resolver.query(EntriesColumns.ENTRIES_LIST_URI, new String[] {"video_id"}, null, null, null);
		List<String> ids = new ArrayList<>();
		while (entries.moveToNext()) {
			ids.add(entries.getString(0));
		}
		entries.close();
		return ids;
	}

	@Test
	public void channelOver200IsTrimmedToItsNewest100AndTheirThumbnailsLeaveTheCache() throws Exception {
		// 250 entries exceed 200, so the 150 oldest (v1 to v150) go and v250 down to v151 remain.
		// t150's bitmap leaves the cache and t151's stays.
		Cache cache = channelWithEntries(250);
		List<String> left = entriesAfterNextHelper();
		assertEquals(100, left.size());
		assertEquals("v250", left.get(0));
		assertEquals("v151", left.get(99));
		assertNull(cache.get("http://localhost/t150.png\n"));
		assertNotNull(cache.get("http://localhost/t151.png\n"));
	}

	@Test
	public void channelAt200IsLeftWhole() throws Exception {
		channelWithEntries(200);
		// Exactly 200 is not over the limit, so nothing is trimmed; the threshold is strictly
		// greater than 200.
		assertEquals(200, entriesAfterNextHelper().size());
	}
}
