/*
 * Binds WebsiteDownloadListener to a Website124350 screen; all behaviour comes from the
 * superclass.
 */
package com.mivorio.dev86290.app219486;

final class DownloadListener124350 extends WebsiteDownloadListener {

  DownloadListener124350(Website124350 owner) {
    super(owner);
  }
}
