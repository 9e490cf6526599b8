/*
 * Relays each cache update to its AudioCacheService: first broadcastStatusChange, then the
 * service's listener if one is set at that moment.
 */
package com.mivorio.dev86290.app219486;

final class AudioCacheListener implements CacheListener {
    final AudioCacheService service;

    AudioCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onCacheUpdated(String audioFile, CacheStatus status) {
        this.service.broadcastStatusChange(audioFile, status);
        if (this.service.listener != null) {
            this.service.listener.onCacheUpdated(audioFile, status);
        }
    }
}
