/*
 * Holds references to one list row's title, subtitle, date and thumbnail views plus its index; all
 * start empty.
 */
package com.mivorio.dev86290.app219486;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder
{
  TextView titleView = null;
  TextView subtitleView = null;
  TextView dateView = null;
  ImageView thumbnailView = null;
  int index = 0;

  protected ItemViewHolder()
  {
  }
}
