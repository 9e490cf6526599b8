/*
 * PlaylistBuilder moves PENDING to RUNNING and then to DONE or ERROR; cancel may set CANCELLED at
 * any point.
 */
package com.mivorio.dev86290.app219486;

/**
 * The progress of one job on a playlist: reading or writing its file (PlaylistFile) or building
 * it (PlaylistBuilder). CANCELLED may be set from another thread while the job runs.
 */
public enum FileStatus {
	PENDING,
	RUNNING,
	DONE,
	CANCELLED,
	ERROR
}
