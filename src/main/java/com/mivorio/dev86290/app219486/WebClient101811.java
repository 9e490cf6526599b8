/*
 * Links WebsiteViewClient's page load events to Website101811's progress, recording the state in
 * showProgressOnCreate before showing or hiding it.
 */
package com.mivorio.dev86290.app219486;

final class WebClient101811 extends WebsiteViewClient {
  private final Website101811 owner;

  WebClient101811(Website101811 owner) {
    this.owner = owner;
  }

  @Override
  void setProgressShown(boolean shown) {
    owner.showProgressOnCreate = shown;
    if (shown) {
      owner.showProgress();
    } else {
      owner.hideProgress();
    }
  }
}
