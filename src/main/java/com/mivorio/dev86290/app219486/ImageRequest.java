/*
 * One queued image load: URL, callback to notify, and owning loader.
 */
package com.mivorio.dev86290.app219486;

final class ImageRequest {
    public String url;
    public ImageLoaderCallback callback;
    final ImageLoader owner;

    ImageRequest(ImageLoader owner) {
        this.owner = owner;
    }
}
