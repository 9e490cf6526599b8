/*
 * Binds WebsiteDownloadListener to a Website109863 screen; all behaviour comes from the
 * superclass.
 */
package com.mivorio.dev86290.app219486;

final class DownloadListener109863 extends WebsiteDownloadListener {

  DownloadListener109863(Website109863 owner) {
    super(owner);
  }
}
