/*
 * Reads the service, its current item and the cache from the Podcast8875_Episode activity at
 * release time, so whichever of them is present then decides the path.
 */
package com.mivorio.dev86290.app219486;

import android.widget.SeekBar;

/**
 * The episode screen's seek bar. Dragging shows the time under the thumb; letting go seeks the
 * service when it has this track prepared, and otherwise keeps the position in the cache, where
 * the next play of the track starts (its seek bar progress goes out as SEEK_TO).
 */
public class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast8875_Episode activity;

	public SeekBarChangeListener(Podcast8875_Episode activity) {
		this.activity = activity;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// setProgress calls made from code arrive with fromUser false and leave the label alone.
		if (fromUser) {
			activity.setCurrentTime(TimeFormatter.formatPosition(progress));
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		int position = seekBar.getProgress();
		AudioService service = activity.audioService;
		AudioItem item = service != null ? service.getCurrentItem() : null;
		// Seeking needs three things: a current item, a prepared player and that item being the
		// one this screen shows. If any is missing, the position goes to the cache instead.
		if (item != null && service.isPrepared() && activity.isCurrentUri(item.getUri())) {
			service.seekTo(position);
		} else if (activity.audioCache != null) {
			activity.audioCache.setItemIndex(activity.getCurrentUri(), position);
		}
	}
}
