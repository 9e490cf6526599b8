/*
 * Callback that is told the key and new CacheStatus of a cache entry; AudioCacheListener
 * implements it.
 */
package com.mivorio.dev86290.app219486;

public interface CacheListener {
    void onCacheUpdated(String key, CacheStatus status);
}
