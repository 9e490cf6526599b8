/*
 * Each new Playlist starts at Stopped; these constants are in mixed case, unlike the other enums
 * here.
 */
package com.mivorio.dev86290.app219486;

/**
 * The state of AudioService's player. STATE_CHANGED carries the constant's name, which the
 * receivers turn back with valueOf, so the names keep their spelling.
 */
public enum PlayerState {
	Playing,
	Paused,
	Stopped,
	Preparing
}
