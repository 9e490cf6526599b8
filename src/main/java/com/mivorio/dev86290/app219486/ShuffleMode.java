/*
 * Names two play orders: tracks in sequence, or shuffled.
 */
package com.mivorio.dev86290.app219486;

public enum ShuffleMode {
	SEQUENTIAL,
	SHUFFLE
}
