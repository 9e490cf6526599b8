/*
 * Links WebsiteViewClient's page load events to Website109863's progress, recording the state in
 * showProgressOnCreate before showing or hiding it.
 */
package com.mivorio.dev86290.app219486;

final class WebClient109863 extends WebsiteViewClient {
  private final Website109863 owner;

  WebClient109863(Website109863 owner) {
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
