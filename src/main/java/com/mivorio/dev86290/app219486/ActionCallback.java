/*
 * A single action with no arguments and no result, which a screen passes on so another part can
 * run it later.
 */
package com.mivorio.dev86290.app219486;

/**
 * An action a screen hands to the part that triggers it.
 */
interface ActionCallback
{
  void onAction();
}
