/*
 * Reads its Website124350 owner's geolocationEnabled flag at each call, so a change on that screen
 * applies at once.
 */
package com.mivorio.dev86290.app219486;

final class ChromeClient124350 extends WebsiteChromeClient {
  private final Website124350 owner;

  ChromeClient124350(Website124350 owner) {
    this.owner = owner;
  }

  @Override
  boolean isGeolocationEnabled() {
    return owner.geolocationEnabled;
  }
}
