/*
 * Values group by job (loading, expanding and saving), each with its running state and its
 * outcomes.
 */
package com.mivorio.dev86290.app219486;

/**
 * The playlist manager's last job and its outcome, stored by name in its preferences.
 */
public enum PlaylistStatus {
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	CANCELLED_EXPANDING,
	ERROR_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
