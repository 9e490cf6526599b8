/*
 * The argument AudioService passes to the playlist's next(): MANUAL for the NEXT action, AUTOMATIC
 * from onCompletion.
 */
package com.mivorio.dev86290.app219486;

/**
 * Why a playlist moves on: MANUAL for the user's next button, AUTOMATIC when a track has ended.
 * Only AUTOMATIC honours RepeatMode.ONE_TRACK and stops at the end of the list.
 */
public enum AdvanceMode {
	MANUAL,
	AUTOMATIC
}
