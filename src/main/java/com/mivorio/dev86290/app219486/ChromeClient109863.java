/*
 * Reads its Website109863 owner's geolocationEnabled flag at each call, so a change on that screen
 * applies at once.
 */
package com.mivorio.dev86290.app219486;

final class ChromeClient109863 extends WebsiteChromeClient {
  private final Website109863 owner;

  ChromeClient109863(Website109863 owner) {
    this.owner = owner;
  }

  @Override
  boolean isGeolocationEnabled() {
    return owner.geolocationEnabled;
  }
}
