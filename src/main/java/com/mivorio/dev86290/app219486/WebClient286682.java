/*
 * Links WebsiteViewClient's page load events to Website286682's progress, recording the state in
 * showProgressOnCreate before showing or hiding it.
 */
package com.mivorio.dev86290.app219486;

final class WebClient286682 extends WebsiteViewClient {
  private final Website286682 owner;

  WebClient286682(Website286682 owner) {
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
