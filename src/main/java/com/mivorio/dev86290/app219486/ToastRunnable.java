/*
 * Shows a short toast with the stored message each time it is run.
 */
package com.mivorio.dev86290.app219486;

import android.content.Context;
import android.widget.Toast;

final class ToastRunnable
  implements Runnable
{
  private final String message;
  private final Context appContext;

  public ToastRunnable(String message, Context context)
  {
    this.message = message;
    // The application context is kept rather than the caller's, and run skips the toast when that
    // context is null.
    this.appContext = context.getApplicationContext();
  }

  public final void run()
  {
    if (this.appContext != null)
      Toast.makeText(this.appContext, this.message, Toast.LENGTH_SHORT).show();
  }
}
