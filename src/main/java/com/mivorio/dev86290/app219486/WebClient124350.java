/*
 * Links WebsiteViewClient's page load events to Website124350's progress, recording the state in
 * showProgressOnCreate before showing or hiding it.
 */
package com.mivorio.dev86290.app219486;

final class WebClient124350 extends WebsiteViewClient {
  private final Website124350 owner;

  WebClient124350(Website124350 owner) {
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
