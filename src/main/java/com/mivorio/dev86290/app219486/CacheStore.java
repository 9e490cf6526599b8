package com.mivorio.dev86290.app219486;

/**
 * Tracks status, file path, index and label for cached items, each keyed by a string. Changes are
 * reported to the CacheListener set through setListener.
 */
public interface CacheStore {
    String buildFilePath(String str);

    boolean containsItem(String str);

    CacheItem getCacheItem(String str);

    String getCacheDirectory();

    String getFilePath(String str);

    int getItemIndex(String str);

    String getItemLabel(String str);

    CacheStatus getStatus(String str);

    boolean isDownloaded(String str);

    void setCompleted(String str, boolean z);

    void setFilePath(String str, String str2);

    void setItemIndex(String str, int i);

    void setItemStatus(String str, int i, CacheStatus cacheStatus);

    void setListener(CacheListener cacheListener);

    void setStatus(String str, CacheStatus cacheStatus);
}
