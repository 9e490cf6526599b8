/*
 * On each global layout pass while the popup is up, dismisses the popup if the chooser is no
 * longer shown. Otherwise it calls show again to update the popup and reports the sub-UI as
 * visible.
 */
package com.mivorio.dev86290.app219486;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  final ActivityChooserView chooser;

  ChooserLayoutListener(ActivityChooserView chooser)
  {
    this.chooser = chooser;
  }

  public final void onGlobalLayout()
  {
    if (this.chooser.isShowingPopup())
    {
      if (!this.chooser.isShown())
      {
        this.chooser.getListPopupWindow().dismiss();
        return;
      }
      this.chooser.getListPopupWindow().show();
      if (this.chooser.actionProvider != null)
        this.chooser.actionProvider.subUiVisibilityChanged(true);
    }
  }
}
