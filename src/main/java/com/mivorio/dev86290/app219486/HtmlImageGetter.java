/*
 * Supplies the same shared placeholder drawable for every image an Html-parsed string references,
 * whatever its source.
 */
package com.mivorio.dev86290.app219486;

import android.graphics.drawable.Drawable;
import android.text.Html;

final class HtmlImageGetter
  implements Html.ImageGetter
{
  public final Drawable getDrawable(String paramString)
  {
    return PlaceholderImages.placeholderDrawable;
  }
}
