package com.mivorio.dev86290.app219486;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if( "com.mivorio.dev86290.app219486.FileDownloader.broadcast.DOWNLOADING".equals(action) ) {
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FROM_URI");
			if( fromUri != null && fromUri.length() > 0 && service.cache.containsItem(fromUri) ) {
				String toPath = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.TO_PATH");
				service.cache.setStatus(fromUri, CacheStatus.DOWNLOADING);
				service.broadcastDownloading(fromUri, toPath);
			}
		}
		
		if( "com.mivorio.dev86290.app219486.FileDownloader.broadcast.DOWNLOADED".equals(action) ) {
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FROM_URI");
			if( fromUri != null && fromUri.length() > 0 && service.cache.containsItem(fromUri) ) {
				String toPath = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.TO_PATH");
				service.cache.setCompleted(fromUri, true);
				service.cache.setStatus(fromUri, CacheStatus.DOWNLOADED);
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app219486.extra.AUTOPLAY", false);
				service.broadcastDownloaded(fromUri, toPath, autoplay);
			}
		}
		
		else if( "com.mivorio.dev86290.app219486.FileDownloader.broadcast.CANCELLED".equals(action) ) {
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FROM_URI");
			if( fromUri != null && fromUri.length() > 0 && service.cache.containsItem(fromUri) ) {
				service.cache.setStatus(fromUri, CacheStatus.CANCELLED);
			}
		}
		
		else if( "com.mivorio.dev86290.app219486.FileDownloader.broadcast.ERROR".equals(action) ) {
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FROM_URI");
			if( fromUri != null && fromUri.length() > 0 && service.cache.containsItem(fromUri) ) {
				// Broadcast error
				service.cache.setStatus(fromUri, CacheStatus.ERROR);
				String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.ERROR_MESSAGE");
				if( errorMessage != null && errorMessage.length() > 0 ) {
					service.broadcastErrorMessage(fromUri, errorMessage);
				}
				else {
					service.broadcastError();
				}
			}
		}

	}
	
}
