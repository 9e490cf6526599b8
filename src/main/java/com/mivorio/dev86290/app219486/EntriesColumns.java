/*
 * Holds two content URIs of the feed provider, one for single entries and one for the entries
 * list, alongside the BaseColumns names.
 */
package com.mivorio.dev86290.app219486;

import android.net.Uri;
import android.provider.BaseColumns;

public final class EntriesColumns
  implements BaseColumns
{
  public static final Uri ENTRIES_URI = Uri.parse("content://com.mivorio.dev86290.app219486.provider.YouTubeFeed/entries");
  public static final Uri ENTRIES_LIST_URI = Uri.parse("content://com.mivorio.dev86290.app219486.provider.YouTubeFeed/entrieslist");
}
