/*
 * Contract for a keyed cache. For each key it holds a file path, an index, a label, a status and a
 * completion state, and it reports updates to the single listener given through setListener.
 */
package com.mivorio.dev86290.app219486;

public interface CacheStore {
    String buildFilePath(String uri);

    boolean containsItem(String key);

    CacheItem getCacheItem(String key);

    String getCacheDirectory();

    String getFilePath(String key);

    int getItemIndex(String key);

    String getItemLabel(String key);

    CacheStatus getStatus(String key);

    boolean isDownloaded(String key);

    void setCompleted(String key, boolean completed);

    void setFilePath(String key, String filePath);

    void setItemIndex(String key, int index);

    void setItemStatus(String key, int index, CacheStatus status);

    void setListener(CacheListener listener);

    void setStatus(String key, CacheStatus status);
}
