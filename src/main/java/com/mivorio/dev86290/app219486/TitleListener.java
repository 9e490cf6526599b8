/*
 * Receives a stream's title and station name once a fetch finishes.
 */
package com.mivorio.dev86290.app219486;

public interface	TitleListener
{
	void onMetadata(String title, String station);
}
