/*
 * Opens the SQLite database that holds feed channels and their entries. Both tables are created on
 * first use and dropped and recreated on any version change other than staying at 1. Each
 * construction prunes every channel with more than 200 entries, keeping only the newest 100 by
 * pubdate. The thumbnails of pruned rows are invalidated in Picasso's cache before those rows are
 * deleted.
 */
package com.mivorio.dev86290.app219486;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

final class YouTubeFeedDbHelper extends SQLiteOpenHelper
{
  Context context;

  YouTubeFeedDbHelper(Context context)
  {
    super(context, "youtubefeed.db", null, 1);
    // getWritableDatabase inside trimOldEntries opens the database here, running onCreate first
    // when the database file is new.
    trimOldEntries(context);
    this.context = context;
  }

  // For every channel holding more than 200 entries, keeps only the newest 100
  // and drops the cached thumbnails of the removed ones.
  private void trimOldEntries(Context context)
  {
    SQLiteDatabase db = getWritableDatabase();
    Cursor channels = db.rawQuery("SELECT * FROM youtubefeed_channel", null);
    Cursor oldEntries = null;
    // An empty channel table ends pruning at once.
    if ((channels == null) || (!channels.moveToFirst()))
    {
      if (channels != null)
        channels.close();
      if (oldEntries != null)
        oldEntries.close();
      return;
    }
    do
    {
      long channelId = channels.getLong(0);
      SQLiteStatement countStatement = db.compileStatement("SELECT COUNT(*) FROM youtubefeed_entry WHERE channel_id=" + channelId);
      String channelIdText = Long.toString(channelId);
      long entryCount = countStatement.simpleQueryForLong();
      countStatement.close();
      // Example: a channel with 250 entries exceeds 200, so the 150 beyond the newest 100 are
      // removed; a channel with exactly 200 is left whole.
      if (entryCount <= 200L)
        continue;
      // In SQLite, LIMIT -1 OFFSET 100 selects every row after the first 100, so the 100 newest by
      // pubdate survive.
      oldEntries = db.rawQuery("SELECT * FROM youtubefeed_entry WHERE _id in( SELECT _id FROM youtubefeed_entry WHERE channel_id=" + channelIdText + " ORDER BY pubdate DESC LIMIT -1 OFFSET 100)", null);
      if (oldEntries.moveToFirst())
        do
        {
          // Rows lacking a thumb column are skipped; thumb URLs must be read and invalidated now,
          // because the rows are gone after the delete below.
          int thumbColumn = oldEntries.getColumnIndex("thumb");
          if (thumbColumn == -1)
            continue;
          Picasso.with(context).invalidate(oldEntries.getString(thumbColumn));
        }
        while (oldEntries.moveToNext());
      oldEntries.close();
      // Deletes exactly the set the query above returned.
      db.execSQL("DELETE FROM youtubefeed_entry WHERE _id in( SELECT _id FROM youtubefeed_entry WHERE channel_id=" + channelIdText + " ORDER BY pubdate DESC LIMIT -1 OFFSET 100)");
    }
    while (channels.moveToNext());
    channels.close();
    if (oldEntries != null)
      oldEntries.close();
  }

  public final void onCreate(SQLiteDatabase db)
  {
    // Channel titles and links must be unique; entries refer to their channel only through
    // channel_id.
    db.execSQL("CREATE TABLE youtubefeed_channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT UNIQUE,link TEXT UNIQUE,last_update TEXT);");
    db.execSQL("CREATE TABLE youtubefeed_entry (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,title TEXT,video_id TEXT,description TEXT,pubdate TEXT,thumb TEXT,has_been_read boolean,last_update TEXT);");
  }

  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    assert newVersion == 1;
    // Going from version 1 to 1 keeps the data; any other pair drops both tables, clears Picasso's
    // cache and recreates the schema.
    if ((newVersion == 1) && (oldVersion > 0) && (oldVersion <= 1))
      return;
    Log.w("YouTubeFeedProvider", "Upgrading database from version " + oldVersion + " to " + newVersion + "which will destroy all old data");
    db.execSQL("DROP TABLE IF EXISTS youtubefeed_channel");
    db.execSQL("DROP TABLE IF EXISTS youtubefeed_entry");
    PicassoTools.clearCache(Picasso.with(this.context));
    onCreate(db);
  }
}
