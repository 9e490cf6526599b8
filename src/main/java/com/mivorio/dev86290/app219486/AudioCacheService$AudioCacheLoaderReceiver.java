package com.mivorio.dev86290.app219486;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if( "com.mivorio.dev86290.app219486.AudioCacheLoader.broadcast.LOADED".equals(action) ) {
			String file = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FILENAME");
			if( file != null && file.equals(service.loadingFileName) ) {
				service.cacheFileName = file;
				service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev86290.app219486.extra.AUDIO_CACHE");
				if( file.equals(service.pendingFileName) ) {
					service.pendingFileName = "";
				}
				service.cache.setListener(new AudioCacheListener(service) );
				service.broadcastLoaded(file);
				service.loading = false;
				service.loadingFileName = "";
			}				
		}
		else if( "com.mivorio.dev86290.app219486.AudioCacheLoader.broadcast.CANCELLED".equals(action) ) {
			String file = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FILENAME");
			if( file != null && file.equals(service.loadingFileName) ) {
				service.broadcastCancelled(file);
				service.loading = false;
				service.loadingFileName = "";
			}				
		}
		else if( "com.mivorio.dev86290.app219486.AudioCacheLoader.broadcast.ERROR".equals(action) ) {
			String file = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FILENAME");
			if( file != null && file.equals(service.loadingFileName) ) {
				service.broadcastError();
				service.loading = false;
				service.loadingFileName = "";
			}				
		}
	}
	
}
