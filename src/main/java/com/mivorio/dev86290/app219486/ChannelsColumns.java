/*
 * Holds the content URI for the feed provider's channels collection, alongside the standard
 * BaseColumns column names.
 */
package com.mivorio.dev86290.app219486;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ChannelsColumns
  implements BaseColumns
{
  public static final Uri CONTENT_URI = Uri.parse("content://com.mivorio.dev86290.app219486.provider.YouTubeFeed/channels");
}
