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
  private static final boolean assertionsDisabled = !YouTubeFeedProvider.class.desiredAssertionStatus();
  Context context;

  YouTubeFeedDbHelper(Context paramContext)
  {
    // Schema version 1; changing it routes opening through onUpgrade.
    super(paramContext, "youtubefeed.db", null, 1);
    // Runs on every construction, so each new helper trims the table before use.
    trimOldEntries(paramContext);
    this.context = paramContext;
  }

  // For every channel holding more than 200 entries, keeps only the newest 100
  // and drops the cached thumbnails of the removed ones.
  private void trimOldEntries(Context paramContext)
  {
    // Opening the database writable runs onCreate first on a fresh install, so both tables exist
    // for the queries below.
    Object localObject = getWritableDatabase();
    Cursor localCursor2 = ((SQLiteDatabase)localObject).rawQuery("SELECT * FROM youtubefeed_channel", null);
    Cursor localCursor1 = null;
    if ((localCursor2 == null) || (!localCursor2.moveToFirst()))
    {
      if (localCursor2 != null)
        localCursor2.close();
      if (localCursor1 != null)
        localCursor1.close();
      return;
    }
    do
    {
      // Column 0 of SELECT * is _id, the first column in the channel table definition.
      long l1 = localCursor2.getLong(0);
      SQLiteStatement localSQLiteStatement = ((SQLiteDatabase)localObject).compileStatement("SELECT COUNT(*) FROM youtubefeed_entry WHERE channel_id=" + l1);
      String str = Long.toString(l1);
      long l2 = localSQLiteStatement.simpleQueryForLong();
      localSQLiteStatement.close();
      // Inside a do-while, continue jumps to the moveToNext() test, so channels at 200 or fewer
      // entries are skipped, not the whole loop.
      if (l2 <= 200L)
        continue;
      // LIMIT -1 means no limit in SQLite; OFFSET 100 skips the newest 100. With 250 entries, 150
      // rows are selected and 100 kept. pubdate is TEXT, so this order is string order.
      localCursor1 = ((SQLiteDatabase)localObject).rawQuery("SELECT * FROM youtubefeed_entry WHERE _id in( SELECT _id FROM youtubefeed_entry WHERE channel_id=" + str + " ORDER BY pubdate DESC LIMIT -1 OFFSET 100)", null);
      String message = "Deleting thumbnail entries from channel id: " + Long.toString(l1);
      // Thumbnails are evicted before the DELETE, while the rows still hold their thumb values.
      if (localCursor1.moveToFirst())
        do
        {
          int i = localCursor1.getColumnIndex("thumb");
          // Rows without a thumb column are skipped rather than passed to Picasso.
          if (i == -1)
            continue;
          Picasso.with(paramContext).invalidate(localCursor1.getString(i));
        }
        while (localCursor1.moveToNext());
      localCursor1.close();
      ((SQLiteDatabase)localObject).execSQL("DELETE FROM youtubefeed_entry WHERE _id in( SELECT _id FROM youtubefeed_entry WHERE channel_id=" + str + " ORDER BY pubdate DESC LIMIT -1 OFFSET 100)");
    }
    while (localCursor2.moveToNext());
    localCursor2.close();
    if (localCursor1 != null)
      localCursor1.close();
  }

  public final void onCreate(SQLiteDatabase paramSQLiteDatabase)
  {
    // title and link are UNIQUE, so a second channel with either value already present is
    // rejected.
    paramSQLiteDatabase.execSQL("CREATE TABLE youtubefeed_channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT UNIQUE,link TEXT UNIQUE,last_update TEXT);");
    paramSQLiteDatabase.execSQL("CREATE TABLE youtubefeed_entry (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,title TEXT,video_id TEXT,description TEXT,pubdate TEXT,thumb TEXT,has_been_read boolean,last_update TEXT);");
  }

  public final void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
  {
    // Only version 1 exists; with assertions on, any other target version fails here.
    if ((!assertionsDisabled) && (paramInt2 != 1))
      throw new AssertionError();
    // Opening at version 1 from version 1 keeps the data; any other path drops it.
    if ((paramInt2 == 1) && (paramInt1 > 0) && (paramInt1 <= 1))
      return;
    Log.w("YouTubeFeedProvider", "Upgrading database from version " + paramInt1 + " to " + paramInt2 + "which will destroy all old data");
    paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS youtubefeed_channel");
    paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS youtubefeed_entry");
    // Cached thumbnails are cleared too, as the rows that referenced them are gone.
    PicassoTools.clearCache(Picasso.with(this.context));
    onCreate(paramSQLiteDatabase);
  }
}
