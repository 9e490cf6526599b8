/*
 * Receives SetRingtoneService's outcome broadcasts for the Podcast8875 screen, matching them by
 * action name.
 */
package com.mivorio.dev86290.app219486;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart and unregistered in onStop. It receives RINGTONE_SET and ERROR but changes
 * nothing on either.
 */
public class Podcast8875_SetRingtoneReceiver extends BroadcastReceiver { 
		private final Podcast8875 activity;
		
		public Podcast8875_SetRingtoneReceiver(Podcast8875 activity) {
			super();
			this.activity = activity;
		}
		@Override public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Each action is the service's PREFIX plus a suffix, so renaming either side breaks
			// the match.
			if ("com.mivorio.dev86290.app219486.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev86290.app219486.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
