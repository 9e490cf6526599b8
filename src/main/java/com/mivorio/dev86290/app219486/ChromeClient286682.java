/*
 * Reads its Website286682 owner's geolocationEnabled flag at each call, so a change on that screen
 * applies at once.
 */
package com.mivorio.dev86290.app219486;

final class ChromeClient286682 extends WebsiteChromeClient {
  private final Website286682 owner;

  ChromeClient286682(Website286682 owner) {
    this.owner = owner;
  }

  @Override
  boolean isGeolocationEnabled() {
    return owner.geolocationEnabled;
  }
}
