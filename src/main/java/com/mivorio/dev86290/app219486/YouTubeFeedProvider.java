/*
 * Maps content URIs onto two SQLite tables through one UriMatcher. Every operation turns the match
 * into a table name, and for /id paths it adds an _id filter to the caller's selection and
 * arguments. Queries use the readable database and writes use the writable one, both from the
 * helper made in onCreate.
 */
package com.mivorio.dev86290.app219486;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

/**
 * Serves the channels and entries of YouTubeFeedDbHelper under the paths of ChannelsColumns and
 * EntriesColumns: "channels" and "entries" with an optional /id, and "entrieslist", the entries
 * newest first unless the caller gives an order.
 */
public final class YouTubeFeedProvider extends ContentProvider
{
  /**
   * The authority comes from ChannelsColumns.CONTENT_URI, so entry URIs must use the same
   * authority to match.
   */
  private static final String AUTHORITY = ChannelsColumns.CONTENT_URI.getAuthority();
  private static final int CHANNELS = 1;
  private static final int CHANNEL_ID = 2;
  private static final int ENTRIES = 3;
  private static final int ENTRY_ID = 4;
  private static final int ENTRIES_LIST = 5;
  /**
   * A URI that matches nothing gives NO_MATCH, which table rejects with IllegalArgumentException.
   */
  private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

  static
  {
    // # matches only a numeric segment, so channels/abc is not CHANNEL_ID and ends in NO_MATCH.
    uriMatcher.addURI(AUTHORITY, "channels", CHANNELS);
    uriMatcher.addURI(AUTHORITY, "channels/#", CHANNEL_ID);
    uriMatcher.addURI(AUTHORITY, "entries", ENTRIES);
    uriMatcher.addURI(AUTHORITY, "entries/#", ENTRY_ID);
    uriMatcher.addURI(AUTHORITY, "entrieslist", ENTRIES_LIST);
  }

  private YouTubeFeedDbHelper dbHelper;

  public boolean onCreate()
  {
    // Each new helper trims channels holding more than 200 entries.
    dbHelper = new YouTubeFeedDbHelper(getContext());
    return true;
  }

  /**
   * Each pair of codes shares one table. entrieslist reads the entries table too; only query
   * treats it differently.
   */
  private static String table(int match)
  {
    switch (match)
    {
      case CHANNELS:
      case CHANNEL_ID:
        return "youtubefeed_channel";
      case ENTRIES:
      case ENTRY_ID:
      case ENTRIES_LIST:
        return "youtubefeed_entry";
      default:
        throw new IllegalArgumentException("Unknown URI");
    }
  }

  // An /id path narrows the caller's selection to that row; the id goes in as a parameter.
  private static String selection(int match, String selection)
  {
    if (match != CHANNEL_ID && match != ENTRY_ID)
      return selection;
    // concatenateWhere joins the two parts with AND, each in parentheses. A null or empty caller
    // selection leaves just the _id clause.
    return DatabaseUtils.concatenateWhere(selection, "_id=?");
  }

  private static String[] selectionArgs(int match, Uri uri, String[] selectionArgs)
  {
    if (match != CHANNEL_ID && match != ENTRY_ID)
      return selectionArgs;
    // The id goes after the caller's arguments, to match the ? that concatenateWhere put last. For
    // entries/7 with arguments {x}, the result is {x, "7"}.
    return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
  }

  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    int match = uriMatcher.match(uri);
    // Only entrieslist gets a default order, and an order from the caller always wins.
    if (match == ENTRIES_LIST && sortOrder == null)
      sortOrder = "pubdate DESC";
    // Group by and having are always null.
    return dbHelper.getReadableDatabase().query(table(match), projection, selection(match, selection), selectionArgs(match, uri, selectionArgs), null, null, sortOrder);
  }

  // Nothing in the app asks for the rows' MIME types.
  public String getType(Uri uri)
  {
    return null;
  }

  public Uri insert(Uri uri, ContentValues values)
  {
    // insert returns -1 when it fails, and then null is returned. Otherwise the new row id goes on
    // the request URI, so an insert into channels can give channels/12.
    long id = dbHelper.getWritableDatabase().insert(table(uriMatcher.match(uri)), null, values);
    return id == -1 ? null : ContentUris.withAppendedId(uri, id);
  }

  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
  {
    int match = uriMatcher.match(uri);
    // Returns the number of rows changed; an /id URI limits the change to at most that one row.
    return dbHelper.getWritableDatabase().update(table(match), values, selection(match, selection), selectionArgs(match, uri, selectionArgs));
  }

  public int delete(Uri uri, String selection, String[] selectionArgs)
  {
    int match = uriMatcher.match(uri);
    // Like update, an /id URI narrows the delete to one row, and the count of deleted rows is
    // returned.
    return dbHelper.getWritableDatabase().delete(table(match), selection(match, selection), selectionArgs(match, uri, selectionArgs));
  }
}
