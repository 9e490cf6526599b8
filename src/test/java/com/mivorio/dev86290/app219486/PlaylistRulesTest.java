/*
 * Checks the plain rules under feed reading and playlist moves, without Android: entity decoding
 * by EntityDecodingReader, feed dates by DateParser, iTunes durations by PlaylistBuilder, and the
 * index that Playlist.next and previous choose for each RepeatMode and AdvanceMode. Each test
 * builds its input directly and compares exact results.
 */
package com.mivorio.dev86290.app219486;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The rules the feed reading and the playlist's moves rest on.
 */
public class PlaylistRulesTest {
	/**
	 * The three-char buffer splits nearly every entity here across several read calls, so the
	 * reader must carry a partial entity from one call to the next.
	 */
	private static String decode(String text) throws IOException {
		Reader in = new EntityDecodingReader(new StringReader(text));
		StringBuilder out = new StringBuilder();
		char[] buffer = new char[3];
		int n;
		while ((n = in.read(buffer, 0, buffer.length)) != -1) {
			out.append(buffer, 0, n);
		}
		return out.toString();
	}

	@Test
	public void feedTextBecomesTextTheXmlParserAccepts() throws IOException {
		// HTML entities become their characters; XML's own and numeric ones pass.
		assertEquals("It\u2019s here\u2026 &amp; &lt;b&gt; &#233;", decode("It&rsquo;s here&hellip; &amp; &lt;b&gt; &#233;"));
		assertEquals("caf\u00e9\u00a0", decode("caf&eacute;&nbsp;"));
		// A lone or unknown '&' is escaped, also when another entity follows it or the text ends.
		assertEquals("Q &amp; A &amp;&amp; &amp;foo; &amp;", decode("Q & A &&amp; &foo; &"));
		// An unknown name is escaped whatever its length, and the rest of the text passes through
		// unchanged.
		assertEquals("&amp;averyveryverylongname;", decode("&averyveryverylongname;"));
	}

	@Test
	public void feedDatesInTheirUsualForms() {
		// Every form below names this same instant, so each zone or offset (+0200, EDT, +01:00)
		// must shift its local clock back to the same UTC time.
		long expected = 1380704400000L; // 2013-10-02 09:00 UTC
		assertEquals(expected, DateParser.parse("Wed, 02 Oct 2013 09:00:00 GMT").getTime());
		assertEquals(expected, DateParser.parse(" Wed, 2 Oct 2013 11:00:00 +0200").getTime());
		assertEquals(expected, DateParser.parse("02 Oct 2013 05:00:00 EDT").getTime());
		// The seconds field may be left out.
		assertEquals(expected, DateParser.parse("Wed, 02 Oct 2013 09:00 GMT").getTime());
		assertEquals(expected, DateParser.parse("2013-10-02T10:00:00+01:00").getTime());
		// Text that is not a date, or a date with text after it, gives null rather than a partial
		// result.
		assertNull(DateParser.parse("last Wednesday"));
		assertNull(DateParser.parse("Wed, 02 Oct 2013 09:00:00 GMT and more"));
	}

	@Test
	public void itunesDurationsInSeconds() {
		// Hours:minutes:seconds, minutes past 59 with seconds, and bare seconds all give 3725
		// (1*3600 + 2*60 + 5); text that does not parse gives 0.
		assertEquals(3725, PlaylistBuilder.parseDuration("1:02:05"));
		assertEquals(3725, PlaylistBuilder.parseDuration("62:05"));
		assertEquals(3725, PlaylistBuilder.parseDuration("3725"));
		assertEquals(0, PlaylistBuilder.parseDuration("about an hour"));
	}

	/**
	 * Three plain audio tracks that differ only in their repeat mode.
	 */
	private static Playlist threeTracks(RepeatMode repeat) {
		AudioItem[] items = new AudioItem[3];
		for (int i = 0; i < 3; i++) {
			items[i] = new AudioItem("http://host/" + i + ".mp3", "Track " + i, null, null, null, null, 0, TrackType.AUDIO);
		}
		Playlist.Options options = new Playlist.Options();
		options.repeatMode = repeat;
		return new Playlist("id", "title", null, options, Arrays.asList(items), new HashMap<String, String>(), 0);
	}

	@Test
	public void aTrackThatEndsMovesOnAsRepeatSaysAndTheUserWraps() {
		// With repeat off, an automatic advance past the last track returns -1 and leaves the
		// index at 2, while a manual next wraps to 0 and previous from 0 wraps back to 2.
		Playlist off = threeTracks(RepeatMode.OFF);
		off.setCurrentIndex(2);
		assertEquals(-1, off.next(AdvanceMode.AUTOMATIC));
		assertEquals(2, off.getCurrentIndex());
		assertEquals(0, off.next(AdvanceMode.MANUAL));
		assertEquals(2, off.previous());

		Playlist all = threeTracks(RepeatMode.ALL_TRACKS);
		all.setCurrentIndex(2);
		assertEquals(0, all.next(AdvanceMode.AUTOMATIC));

		Playlist one = threeTracks(RepeatMode.ONE_TRACK);
		one.setCurrentIndex(1);
		// ONE_TRACK repeats the same index only on an automatic advance, and a manual next still
		// moves on.
		assertEquals(1, one.next(AdvanceMode.AUTOMATIC));
		assertEquals(2, one.next(AdvanceMode.MANUAL));
	}
}
