/*
 * Relays change and invalidation events from the chooser's data model to its list adapter, so the
 * popup list redraws whenever the model's activities change.
 */
package com.mivorio.dev86290.app219486;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver
{
  final ActivityChooserView chooser;

  ChooserDataObserver(ActivityChooserView chooser)
  {
    this.chooser = chooser;
  }

  public final void onChanged()
  {
    super.onChanged();
    this.chooser.adapter.notifyDataSetChanged();
  }

  public final void onInvalidated()
  {
    super.onInvalidated();
    this.chooser.adapter.notifyDataSetInvalidated();
  }
}
