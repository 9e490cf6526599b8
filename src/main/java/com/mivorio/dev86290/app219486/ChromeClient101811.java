/*
 * Reads its Website101811 owner's geolocationEnabled flag at each call, so a change on that screen
 * applies at once.
 */
package com.mivorio.dev86290.app219486;

final class ChromeClient101811 extends WebsiteChromeClient {
  private final Website101811 owner;

  ChromeClient101811(Website101811 owner) {
    this.owner = owner;
  }

  @Override
  boolean isGeolocationEnabled() {
    return owner.geolocationEnabled;
  }
}
