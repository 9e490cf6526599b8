/*
 * Read back by name from saved playlist files, so renaming a value makes older files fail to load.
 */
package com.mivorio.dev86290.app219486;

/**
 * When a playlist built from feeds is fetched again. MANUAL: only on the user's Refresh, or when
 * the saved copy is too old.
 */
public enum RefreshMode {
	MANUAL
}
