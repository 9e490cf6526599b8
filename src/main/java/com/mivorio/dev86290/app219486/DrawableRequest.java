/*
 * Mutable holder for one load, filled by DrawableLoader.load and read by the worker.
 */
package com.mivorio.dev86290.app219486;

final class DrawableRequest {
    public DrawableCallback callback;
    public int iconIndex;
    final DrawableLoader loader;

    DrawableRequest(DrawableLoader l) {
        this.loader = l;
    }
}
