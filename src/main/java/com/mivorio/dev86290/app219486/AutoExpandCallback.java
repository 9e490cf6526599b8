/*
 * Action callback that, when fired, asks its owner to refresh, always passing true.
 */
package com.mivorio.dev86290.app219486;

final class AutoExpandCallback
  implements ActionCallback
{
  final Youtube32091 owner;

  AutoExpandCallback(Youtube32091 owner)
  {
    this.owner = owner;
  }

  public final void onAction()
  {
    this.owner.refresh(true);
  }
}
