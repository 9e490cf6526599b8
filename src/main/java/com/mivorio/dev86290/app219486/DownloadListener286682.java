/*
 * Binds WebsiteDownloadListener to a Website286682 screen; all behaviour comes from the
 * superclass.
 */
package com.mivorio.dev86290.app219486;

final class DownloadListener286682 extends WebsiteDownloadListener {

  DownloadListener286682(Website286682 owner) {
    super(owner);
  }
}
