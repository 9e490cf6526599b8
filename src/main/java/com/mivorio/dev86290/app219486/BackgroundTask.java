/*
 * Gives the screen one stop operation for any running track info lookup, whatever its class.
 */
package com.mivorio.dev86290.app219486;

/**
 * A running track info lookup (MetadataLoadTask, UrlInfoLoader, StreamTitleFetcher), which the
 * screen can stop. The AsyncTask behind it supplies cancel.
 */
interface BackgroundTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
