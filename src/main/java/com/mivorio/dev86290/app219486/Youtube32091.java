/*
 * Builds the channel screen around a cursor over the provider's entrieslist URI. A FeedRefreshTask
 * downloads and parses the Atom feed off the main thread, writes the channel and any new entries
 * through the content resolver, and then swaps a fresh cursor into EntryAdapter. The refreshTask
 * field guards against a second fetch: refresh checks it and onPostExecute clears it, both on the
 * main thread. Tapping a row writes has_been_read back and requeries before opening the video. The
 * lifecycle methods forward to the ad, analytics and action bar helpers.
 */
package com.mivorio.dev86290.app219486;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.squareup.picasso.Picasso;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists the videos of one YouTube channel, newest first, from YouTubeFeedProvider. The channel's
 * Atom feed is fetched when the list is first shown empty or pulled past its end.
 */
public class Youtube32091 extends SherlockListActivity implements AbsListView.OnScrollListener {

  /**
   * Static, so one helper instance is shared by every instance of this screen.
   */
  private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
  /**
   * Both the empty-list start in onCreate and a drag past the end call its onAction.
   */
  private final ActionCallback autoExpandCallback = new AutoExpandCallback(this);
  /**
   * Set in refresh and cleared only in onPostExecute; while it is non-null, refresh does nothing.
   */
  private FeedRefreshTask refreshTask;
  private View progressView;
  /**
   * The theme is loaded in onCreate and applied again to the action bar in every onStart.
   */
  int theme;

  @Override
  public void onBackPressed() {
    ActivityAdHelper.onBackPressed(this);
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.youtube32091);
    Analytics.initialize(this);
    theme = ActionBarHelper.loadTheme(this);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.setDisplayOptions(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
      ActionBarHelper.applyTheme(this, actionBar, theme);
    }
    progressView = findViewById(R.id.progress);
    // The first cursor is queried on the main thread. Later cursors replace it through
    // changeCursor, which closes the old one.
    setListAdapter(new EntryAdapter(this, queryEntries()));
    getListView().setOnScrollListener(this);
    ActivityAdHelper.attachAds(this, (LinearLayout) findViewById(R.id.contentLayout), AdPosition.NONE, false);
    AppSetup.setUp(this);
    // This check runs after the adapter is set, so it sees the stored rows. With no rows stored,
    // onAction is called at once.
    if (getListAdapter().isEmpty()) {
      autoExpandCallback.onAction();
    }
  }

  private Cursor queryEntries() {
    return getContentResolver().query(EntriesColumns.ENTRIES_LIST_URI, null, null, null, null);
  }

  /**
   * Fetches the channel feed in the background; one fetch runs at a time. With showProgress the
   * progress bar shows until the fetch ends.
   */
  void refresh(boolean showProgress) {
    // A call made while a fetch runs is ignored even if it asks for progress, so the bar follows
    // the choice of the first caller only.
    if (refreshTask != null) {
      return;
    }
    if (showProgress) {
      progressView.setVisibility(View.VISIBLE);
    }
    refreshTask = new FeedRefreshTask();
    // The feed address comes from resources. store also uses it as the link that finds the channel
    // row.
    refreshTask.execute(getString(R.string.Youtube32091_feed_url));
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Dialog 0 is built and prepared by DialogFactory; any other id goes to the superclass.
    if (id == 0) {
      return DialogFactory.createDialog(this);
    }
    return super.onCreateDialog(id);
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == 0) {
      DialogFactory.prepareDialog(dialog);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    ActionBarHelper.addCommonItems(getSupportMenuInflater(), menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // ActionBarHelper handles the common items first; only an item it declines reaches the
    // superclass.
    return ActionBarHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
  }

  /**
   * Marks the entry read and opens its video by video_id.
   */
  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id) {
    // The adapter's item is its cursor moved to this row, so video_id is read here, before the
    // cursor is replaced below.
    Cursor cursor = (Cursor) getListAdapter().getItem(position);
    String videoId = cursor.getString(cursor.getColumnIndexOrThrow("video_id"));
    ContentValues values = new ContentValues();
    values.put("has_been_read", 1);
    // id is the row's _id as the CursorAdapter reports it, so the update reaches only this entry.
    getContentResolver().update(ContentUris.withAppendedId(EntriesColumns.ENTRIES_URI, id), values, null, null);
    ((CursorAdapter) getListAdapter()).changeCursor(queryEntries());
    // The video address is the resource prefix followed directly by the id, with nothing added
    // between them.
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.Youtube32091_video_url) + videoId)));
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    // A drag that starts with the last row in view pulls the list past its end.
    if (scrollState == SCROLL_STATE_TOUCH_SCROLL && view.getLastVisiblePosition() == view.getCount() - 1) {
      autoExpandCallback.onAction();
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
  }

  @Override
  protected void onDestroy() {
    ActivityAdHelper.onDestroy(this);
    ((CursorAdapter) getListAdapter()).changeCursor(null);
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    ActivityAdHelper.onPause(this);
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    ActivityAdHelper.onResume(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    ActivityAdHelper.onStart(this);
    ActionBarHelper.updateTheme(getSupportActionBar(), theme);
    // The session opens here and closes in onStop, so each visible period is one session.
    Analytics.startSession(this, "Youtube");
  }

  @Override
  protected void onStop() {
    super.onStop();
    ActivityAdHelper.onStop(this);
    Analytics.endSession(this);
  }

  /**
   * Reads the feed fully before storing anything, so a feed that fails to load or parse leaves
   * the stored entries as they were. Entries already stored for the channel (same video_id) are
   * skipped.
   */
  private final class FeedRefreshTask extends AsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... urls) {
      // The channel fields and entries are kept in memory; nothing reaches the provider until
      // parse has returned.
      ContentValues channel = new ContentValues();
      List<ContentValues> entries = new ArrayList<ContentValues>();
      try {
        // Any network or XML error skips store entirely and returns false.
        InputStream in = new URL(urls[0]).openStream();
        try {
          parse(in, channel, entries);
        } finally {
          // The stream is closed whether parse finishes or throws.
          in.close();
        }
      } catch (IOException | XmlPullParserException e) {
        return false;
      }
      // store runs on the worker thread as well, so its provider queries and inserts stay off the
      // main thread.
      store(urls[0], channel, entries);
      return true;
    }

    /**
     * Atom as a YouTube channel feed has it: the feed's title, then per entry yt:videoId, title,
     * published and media:thumbnail's url.
     */
    private void parse(InputStream in, ContentValues channel, List<ContentValues> entries) throws IOException, XmlPullParserException {
      XmlPullParser parser = Xml.newPullParser();
      // Names keep their prefixes (yt:, media:), so media:title is not taken for the title.
      parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
      parser.setInput(in, null);
      ContentValues entry = null;
      // Only start tags are acted on. nextText reads an element's text and leaves the parser on
      // its end tag, so the loop carries on after it.
      for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
        if (event != XmlPullParser.START_TAG) {
          continue;
        }
        String name = parser.getName();
        // Each entry tag starts a new value set that later tags fill, and it is listed at once, so
        // even an entry with no fields reaches store. A title seen before any entry goes to the
        // channel; after one, it goes to the current entry.
        if (name.equals("entry")) {
          entry = new ContentValues();
          entries.add(entry);
        } else if (name.equals("title")) {
          (entry != null ? entry : channel).put("title", parser.nextText());
        } else if (entry != null && name.equals("yt:videoId")) {
          entry.put("video_id", parser.nextText());
        } else if (entry != null && name.equals("published")) {
          entry.put("pubdate", parser.nextText());
        } else if (entry != null && name.equals("media:thumbnail")) {
          // The thumbnail URL is an attribute, not text, so getAttributeValue is used; a missing
          // url attribute stores null.
          entry.put("thumb", parser.getAttributeValue(null, "url"));
        }
      }
    }

    /**
     * The channel is known by its feed address (its link).
     */
    private void store(String link, ContentValues channel, List<ContentValues> entries) {
      ContentResolver resolver = getContentResolver();
      // One timestamp in milliseconds, stored as text, marks the channel and every entry inserted
      // in this run.
      String now = Long.toString(System.currentTimeMillis());
      channel.put("link", link);
      channel.put("last_update", now);
      long channelId;
      // The first row whose link matches is updated. With no match, a row is inserted and its id
      // is taken from the returned URI.
      Cursor cursor = resolver.query(ChannelsColumns.CONTENT_URI, new String[] {"_id"}, "link=?", new String[] {link}, null);
      if (cursor.moveToFirst()) {
        channelId = cursor.getLong(0);
        // Writes the feed's title, the link and last_update onto the existing row.
        resolver.update(ContentUris.withAppendedId(ChannelsColumns.CONTENT_URI, channelId), channel, null, null);
      } else {
        channelId = ContentUris.parseId(resolver.insert(ChannelsColumns.CONTENT_URI, channel));
      }
      cursor.close();
      for (ContentValues entry : entries) {
        // Each insert happens before the next lookup, so a video_id repeated within one feed is
        // stored only once.
        cursor = resolver.query(EntriesColumns.ENTRIES_URI, new String[] {"_id"}, "channel_id=? AND video_id=?",
            new String[] {Long.toString(channelId), entry.getAsString("video_id")}, null);
        if (cursor.getCount() == 0) {
          // Only new rows get channel_id, an unread flag and this run's timestamp; rows already
          // stored keep their has_been_read.
          entry.put("channel_id", channelId);
          entry.put("has_been_read", 0);
          entry.put("last_update", now);
          resolver.insert(EntriesColumns.ENTRIES_URI, entry);
        }
        cursor.close();
      }
    }

    @Override
    protected void onPostExecute(Boolean fetched) {
      // Clearing the guard first lets the next pull start a new fetch.
      refreshTask = null;
      progressView.setVisibility(View.GONE);
      // A failed fetch still hides the progress and requeries, so the list keeps showing what was
      // stored before.
      if (!fetched) {
        Toast.makeText(Youtube32091.this, R.string.Youtube32091_feed_error, Toast.LENGTH_LONG).show();
      }
      ((CursorAdapter) getListAdapter()).changeCursor(queryEntries());
    }
  }

  /**
   * Binds entry rows into ItemViewHolder: title (bold while unread), date, thumbnail.
   */
  private static final class EntryAdapter extends CursorAdapter {

    EntryAdapter(Context context, Cursor cursor) {
      // Flags 0 turns off automatic requery; the screen replaces cursors itself through
      // changeCursor.
      super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
      View row = LayoutInflater.from(context).inflate(R.layout.youtube_row, parent, false);
      // The holder keeps the row's views, so bindView needs no findViewById on a recycled row.
      ItemViewHolder holder = new ItemViewHolder();
      holder.titleView = (TextView) row.findViewById(R.id.title);
      holder.dateView = (TextView) row.findViewById(R.id.date);
      holder.thumbnailView = (ImageView) row.findViewById(R.id.thumbnail);
      row.setTag(holder);
      return row;
    }

    @Override
    public void bindView(View row, Context context, Cursor cursor) {
      ItemViewHolder holder = (ItemViewHolder) row.getTag();
      holder.titleView.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
      // has_been_read is 0 for a new entry and becomes 1 once the entry is tapped.
      boolean read = cursor.getInt(cursor.getColumnIndexOrThrow("has_been_read")) != 0;
      holder.titleView.setTypeface(null, read ? Typeface.NORMAL : Typeface.BOLD);
      String pubdate = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
      // When DateParser returns null, the raw pubdate text is shown instead.
      Date date = DateParser.parse(pubdate);
      holder.dateView.setText(date != null ? DateFormat.getMediumDateFormat(context).format(date) : pubdate);
      // Picasso loads the thumb URL into the image view, replacing any request a recycled row
      // still had pending.
      Picasso.with(context).load(cursor.getString(cursor.getColumnIndexOrThrow("thumb"))).into(holder.thumbnailView);
    }
  }
}
