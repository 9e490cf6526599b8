/*
 * Contract for objects that report whether they are currently available.
 */
package com.mivorio.dev86290.app219486;

public abstract interface Checkable
{
  public abstract boolean isAvailable();
}
