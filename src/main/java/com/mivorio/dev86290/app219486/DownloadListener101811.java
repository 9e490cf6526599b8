/*
 * Binds WebsiteDownloadListener to a Website101811 screen; all behaviour comes from the
 * superclass.
 */
package com.mivorio.dev86290.app219486;

final class DownloadListener101811 extends WebsiteDownloadListener {

  DownloadListener101811(Website101811 owner) {
    super(owner);
  }
}
