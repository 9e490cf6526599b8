package com.mivorio.dev86290.app219486;

/**
 * One queued load. url and callback are set after construction.
 */
final class ImageRequest {
    public String url;
    public DrawableCallback2 callback;
    final ImageLoader owner;

    private ImageRequest(ImageLoader owner) {
        this.owner = owner;
    }

    ImageRequest(ImageLoader owner, byte b) {
        this(owner);
    }
}
