/*
 * Result of one title fetch; empty strings mean the value wasn't found.
 */
package com.mivorio.dev86290.app219486;

final class StreamInfo {
	String title = "";
	String station = "";
}
