package com.mivorio.dev86290.app219486;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if( "com.mivorio.dev86290.app219486.AudioCacheSaver.broadcast.SAVED".equals(action) ) {
			String file = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FILENAME");
			if( file != null && file.equals(service.savingFileName) ) {
				service.broadcastSaved(file);
				service.saving = false;
				service.savingFileName = "";
				if( service.pendingFileName != null && service.pendingFileName.length() > 0 ) {
					//
					// if save worked, then go ahead and load
					//
					service.loadCacheFile(service.pendingFileName);
					service.pendingFileName = "";
				}
			}				
		}
		else if( "com.mivorio.dev86290.app219486.AudioCacheSaver.broadcast.CANCELLED".equals(action) ) {
			String file = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FILENAME");
			if( file != null && file.equals(service.savingFileName) ) {
				service.broadcastCancelled(file);
				service.saving = false;
				service.savingFileName = "";
				if( service.pendingFileName != null && service.pendingFileName.length() > 0 ) {
					//
					// if save cancelled, then go ahead and load
					//
					service.loadCacheFile(service.pendingFileName);
					service.pendingFileName = "";
				}
			}				
		}
		else if( "com.mivorio.dev86290.app219486.AudioCacheSaver.broadcast.ERROR".equals(action) ) {
			String file = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FILENAME");
			if( file != null && file.equals(service.savingFileName) ) {
				service.broadcastError();
				service.saving = false;
				service.savingFileName = "";
				if( service.pendingFileName != null && service.pendingFileName.length() > 0 ) {
					//
					// if save encountered an error, then try load
					//
					service.loadCacheFile(service.pendingFileName);
					service.pendingFileName = "";
				}
			}				
		}
	}
	
}
