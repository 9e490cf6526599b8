/*
 * Keeps an in-memory audio cache (a CacheStore, normally an AudioCacheMap) inside an Android
 * service and forwards every CacheStore call to it, returning neutral defaults once the cache is
 * gone. Saving and loading the cache file are handed to separate AudioCacheSaver and
 * AudioCacheLoader services started by intent. Their results come back as broadcasts to the nested
 * receivers, which act only when the reported filename matches savingFileName or loadingFileName.
 * switchCache chains the two: it saves the current cache, parks the new name in pendingFileName,
 * and the saver receiver starts that load when the save reports back, whatever the outcome.
 * Downloads and deletes go through FileDownloader and FileDeleteTask, and FileDownloaderReceiver
 * turns downloader events into item status changes and AudioCache broadcasts.
 */
package com.mivorio.dev86290.app219486;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements CacheStore by delegating to the cache field, so a client bound through ServiceBinder
 * can use the service itself as the store.
 */
public class AudioCacheService extends Service implements CacheStore {

	private final Handler handler = new Handler();
	
	/**
	 * Name of the cache file currently loaded; it stays empty until a loader LOADED broadcast sets
	 * it, and isInitialised and switchCache test for that emptiness.
	 */
	String cacheFileName = "";
	/**
	 * File queued by switchCache to be loaded once the current cache has been saved; empty means
	 * nothing is queued.
	 */
	String pendingFileName = "";
	
	/**
	 * Backing store for every delegating method; it is replaced whole when a load completes and
	 * set to null in onDestroy, which is why each delegating method checks for null.
	 */
	CacheStore cache;
	boolean loading, saving;
	/**
	 * Name of the save or load in flight, empty when idle; a repeat request for the same name is
	 * dropped, and receivers ignore results that name any other file.
	 */
	String loadingFileName, savingFileName;
	/**
	 * Set only through setListener and kept apart from the AudioCacheListener that onCreate
	 * attaches to the cache itself.
	 */
	CacheListener listener;

	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private FileDownloaderReceiver downloaderReceiver;
	
	/**
	 * Gives the service a usable map from construction, so the delegating methods work even before
	 * onCreate runs.
	 */
	public AudioCacheService() {
		this.cache = new AudioCacheMap();
	}
	
	@Override
	public void onCreate() {
		// Replaces a null cache or the shared DEFAULT_CACHE instance, so the listener below is
		// never attached to that shared object.
		if( this.cache == null || this.cache == AudioCacheMap.DEFAULT_CACHE ) {
			this.cache = new AudioCacheMap();
		}
		// The listener has to be attached again whenever cache is replaced, as the loader receiver
		// does after LOADED.
		this.cache.setListener(new AudioCacheListener(this));

		// Each receiver is created and registered only when its field is null; onDestroy
		// unregisters it and nulls the field, which keeps the two calls paired.
		if (downloaderReceiver == null) {
  	      IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app219486.FileDownloader.broadcast.DOWNLOADED");
          filter.addAction("com.mivorio.dev86290.app219486.FileDownloader.broadcast.DOWNLOADING");
          filter.addAction("com.mivorio.dev86290.app219486.FileDownloader.broadcast.CANCELLED");
          filter.addAction("com.mivorio.dev86290.app219486.FileDownloader.broadcast.ERROR");
          filter.addCategory(Intent.CATEGORY_DEFAULT);
          downloaderReceiver = new FileDownloaderReceiver(this);
          if (downloaderReceiver != null) {
				this.registerReceiver(downloaderReceiver, filter);
			}
		}
		
		if (saverReceiver == null) {
  	      IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app219486.AudioCacheSaver.broadcast.SAVED");
          filter.addAction("com.mivorio.dev86290.app219486.AudioCacheSaver.broadcast.CANCELLED");
          filter.addAction("com.mivorio.dev86290.app219486.AudioCacheSaver.broadcast.ERROR");
          filter.addCategory(Intent.CATEGORY_DEFAULT);
          saverReceiver = new AudioCacheSaverReceiver(this);
          if (saverReceiver != null) {
				this.registerReceiver(saverReceiver, filter);
				// Clears the save state on registration, because a leftover savingFileName would
				// make saveCacheFile drop a request for that same name.
				saving = false;
				savingFileName = "";
			}
		}
		
		if (loaderReceiver == null) {
  	      IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app219486.AudioCacheLoader.broadcast.LOADED");
          filter.addAction("com.mivorio.dev86290.app219486.AudioCacheLoader.broadcast.CANCELLED");
          filter.addAction("com.mivorio.dev86290.app219486.AudioCacheLoader.broadcast.ERROR");
          filter.addCategory(Intent.CATEGORY_DEFAULT);
          loaderReceiver = new AudioCacheLoaderReceiver(this);
          if (loaderReceiver != null) {
				this.registerReceiver(loaderReceiver, filter);
				loading = false;
				loadingFileName = "";
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Receivers are unregistered first, so results that arrive afterwards from the saver,
		// loader or downloader are not handled by this instance.
		if( downloaderReceiver != null ) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		
		if( saverReceiver != null ) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFileName = "";
		}
		
		if( loaderReceiver != null ) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}
		
		// Starts a final save of the active cache; savingFileName was cleared just above, so the
		// duplicate check cannot block it. No SAVED rebroadcast follows, and an empty
		// cacheFileName (nothing ever loaded) skips the save.
		this.saveCacheFile(this.cacheFileName);
		
		if( this.cache != null ) {
			// Detaches the listener before dropping the reference; from here on every delegating
			// method returns its default.
			this.cache.setListener((CacheListener)null);
		}
		this.cache = null;
		
	}
	
	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		// Actions not matched below fall through, and the service simply returns.
		String action = intent.getAction();

		if( action.equals("com.mivorio.dev86290.app219486.AudioCache.action.START") ) {
			
		}
		else if( action.equals("com.mivorio.dev86290.app219486.AudioCache.action.SAVE_CACHE") ) {
			String filename = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FILENAME");
			if( filename == null || filename.length() == 0 ) {
				// A missing or empty filename falls back to the fixed default cache file name;
				// LOAD_CACHE below uses the same default.
				filename = "com.mivorio.dev86290.app219486_cache.dat";
			}
			// Only starts the save; the result arrives later as a saver broadcast.
			this.saveCacheFile(filename);
		}
		else if( action.equals("com.mivorio.dev86290.app219486.AudioCache.action.LOAD_CACHE") ) {
			String filename = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FILENAME");
			if( filename == null || filename.length() == 0 ) {
				filename = "com.mivorio.dev86290.app219486_cache.dat";
			}
			this.loadCacheFile(filename);
		}
		else if( action.equals("com.mivorio.dev86290.app219486.AudioCache.action.SET_ITEM") ) {
		}
		else if( action.equals("com.mivorio.dev86290.app219486.AudioCache.action.DOWNLOAD") ) {
			// Download audio file using FileDownloader
			this.requestDownload(
				intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FROM_URI"), 
				intent.getBooleanExtra("com.mivorio.dev86290.app219486.extra.OVERWRITE", false),
				intent.getBooleanExtra("com.mivorio.dev86290.app219486.extra.AUTOPLAY", false)
			);
		}
		else if( action.equals("com.mivorio.dev86290.app219486.AudioCache.action.DELETE") ) {
			// Delete the downloaded audio file
			this.deleteItem(intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FROM_URI"));
		}
		
		// If the system kills the service, it is not restarted just to redeliver this command.
		return START_NOT_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Wraps this instance so bound clients can call its public methods directly.
		return new ServiceBinder<AudioCacheService>(this);
	}

	
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when clients bind again.
		return true;
	}
	
	@Override
	final public void setListener(CacheListener listener) {
		this.listener = listener;
	}
	
	@Override
	final public int getItemIndex(String item) {
		// The delegating methods below forward to cache. When cache is null, getters return -1,
		// CacheItem.empty(), "", false or CacheStatus.NONE, and setters do nothing.
		return (this.cache != null ? this.cache.getItemIndex(item) : -1 );
	}
		
	@Override
	final public void setItemIndex(String item, int index) {
		if( this.cache != null ) {
			this.cache.setItemIndex(item, index);
		}
	}
	
	@Override
	final public CacheItem getCacheItem(String item) {
		return (this.cache != null ? this.cache.getCacheItem(item) : CacheItem.empty() );
	}
		
	@Override
	final public String getCacheDirectory() {
		return (this.cache != null ? this.cache.getCacheDirectory() : "" );
	}
		
	@Override
	final public void setItemStatus(String fromUri, int status, CacheStatus newStatus) {
		if( this.cache != null ) {
			this.cache.setItemStatus(fromUri, status, newStatus);
		}
	}
	
	@Override
	final public void setStatus(String item, CacheStatus status) {
		if( this.cache != null ) {
			this.cache.setStatus(item, status);
		}
	}
	
	@Override
	final public void setFilePath(String item, String filePath) {
		if( this.cache != null ) {
			this.cache.setFilePath(item, filePath);
		}
	}
	
	@Override
	final public boolean containsItem(String item) {
		return ( cache != null ? cache.containsItem(item) : false );
	}
		
	@Override
	final public boolean isDownloaded(String item) {
		return ( cache != null ? cache.isDownloaded(item) : false );
	}
		
	@Override
	final public String getItemLabel(String item) {
		return ( cache != null ? cache.getItemLabel(item) : "" );
	}
		
	@Override
	final public CacheStatus getStatus(String item) {
		return ( cache != null ? cache.getStatus(item) : CacheStatus.NONE );
	}

	@Override
	final public String getFilePath(String item) {
		return ( cache != null ? cache.getFilePath(item): "" );
	}
	
	@Override
	final public String buildFilePath(String item) {
		return ( cache != null ? cache.buildFilePath(item): "" );
	}

	@Override
	final public void setCompleted(String item, boolean completed) {
		if( this.cache != null ) {
			this.cache.setCompleted(item, completed);
		}
	}
	
	/**
	 * Starts AudioCacheSaver with the whole map as a parcelable extra, so cache must be an
	 * AudioCacheMap here. An empty name or a null cache does nothing, and a name that is already
	 * being saved is ignored. AudioCacheSaverReceiver handles the outcome.
	 */
	final void saveCacheFile(String filename) {
		if( filename == null || filename.length() == 0 ) {
			return;
		}
		if( this.cache == null ) {
			return;
		}
		if( filename.equals(this.savingFileName) ) {
			return;
		}
		Intent intent = new Intent(this, AudioCacheSaver.class);
		intent.putExtra("com.mivorio.dev86290.app219486.extra.AUDIO_CACHE", (AudioCacheMap)this.cache);
		intent.putExtra("com.mivorio.dev86290.app219486.extra.FILENAME", filename);
		this.saving = true;
		this.savingFileName = filename;
		this.startService(intent);
	}
	
	/**
	 * The loader receives only the name and returns the loaded map in its LOADED broadcast. The
	 * null-cache guard means no load can start after onDestroy, and a name that is already loading
	 * is ignored.
	 */
	final void loadCacheFile(String filename) {
		if( filename == null || filename.length() == 0 ) {
			return;
		}
		if( this.cache == null ) {
			return;
		}
		if( filename.equals(this.loadingFileName) ) {
			return;
		}
		Intent intent = new Intent(this, AudioCacheLoader.class);
		intent.putExtra("com.mivorio.dev86290.app219486.extra.FILENAME", filename);
		this.loading = true;
		this.loadingFileName = filename;
		this.startService(intent);
		
		// Is this the pending cache?  If so, then clear the pending
		// cache filename
		if( filename.equals(this.pendingFileName) ) {
			this.pendingFileName = "";
		}
	}
	
	/**
	 * Example: with cacheFileName "a.dat", switchCache("b.dat") sets pending to "b.dat" and starts
	 * saving "a.dat". When SAVED, CANCELLED or ERROR for "a.dat" arrives, the saver receiver calls
	 * loadCacheFile("b.dat"), and LOADED then makes "b.dat" the cacheFileName.
	 */
	final public void switchCache(String filename) {
		if( filename == null || filename.length() == 0 ) {
			return;
		}
		// No cache is loaded yet, so there is nothing to save and the load starts at once.
		if( this.cacheFileName == null || this.cacheFileName.length() == 0 ) {
			this.loadCacheFile(filename);
			return;
		}
		if( !filename.equals(this.cacheFileName) ) {
			// queue load; it starts once the current cache has been saved
			this.pendingFileName = filename;
			
			// If a save of this same name is already running, saveCacheFile drops this call, and
			// the pending load starts when that earlier save reports back.
			this.saveCacheFile(this.cacheFileName);			
		}
		else {
			// same cache already active, nothing to load
			this.pendingFileName = "";
		}
	}
	
	/**
	 * True once a cache file has been loaded into the service.
	 */
	final public boolean isInitialised() {
		// Becomes true only through the loader receiver, because cacheFileName is assigned nowhere
		// else.
		return this.cacheFileName != null && this.cacheFileName.length() > 0;
	}
	
	/**
	 * The broadcast helpers below re-announce worker results under AudioCache actions with
	 * CATEGORY_DEFAULT, so clients listen to this service's actions rather than to each worker's.
	 */
	final void broadcastSaved(String filename)
	{
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev86290.app219486.AudioCache.broadcast.SAVED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev86290.app219486.extra.FILENAME", filename);
		sendBroadcast(broadcast);
	}
	
	final void broadcastLoaded(String filename)
	{
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev86290.app219486.AudioCache.broadcast.LOADED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev86290.app219486.extra.FILENAME", filename);
		sendBroadcast(broadcast);
	}
	
	final void broadcastStatusChange(String item_id, CacheStatus status)
	{
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev86290.app219486.AudioCache.broadcast.STATUS_CHANGE");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status travels as its enum name string, so a receiver gets text rather than the
		// enum.
		broadcast.putExtra("com.mivorio.dev86290.app219486.extra.STATUS", status.name());
		broadcast.putExtra("com.mivorio.dev86290.app219486.extra.FILE", item_id);
		sendBroadcast(broadcast);
	}
	
	/**
	 * The item id goes under both FILE and FROM_URI, so a listener that reads either extra finds
	 * it.
	 */
	final void broadcastErrorMessage(String item_id, String message)
	{
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev86290.app219486.AudioCache.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev86290.app219486.extra.ERROR_MESSAGE", message);
		broadcast.putExtra("com.mivorio.dev86290.app219486.extra.FILE", item_id);
		broadcast.putExtra("com.mivorio.dev86290.app219486.extra.FROM_URI", item_id);
		sendBroadcast(broadcast);
	}
	
	/**
	 * Generic error with an empty FILE; it is used for loader and saver errors and for download
	 * errors that carry no message.
	 */
	final void broadcastError()
	{
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev86290.app219486.AudioCache.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev86290.app219486.extra.FILE", "");
		sendBroadcast(broadcast);
	}
	
	final void broadcastFileError(String file)
	{
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev86290.app219486.AudioCache.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev86290.app219486.extra.FILE", file);
		sendBroadcast(broadcast);
	}

	final void broadcastCancelled(String file)
	{
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev86290.app219486.AudioCache.broadcast.CANCELLED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Cancellation uses the FILENAME extra, unlike the error broadcasts, which use FILE.
		broadcast.putExtra("com.mivorio.dev86290.app219486.extra.FILENAME", file);
		sendBroadcast(broadcast);
	}

	final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay)
	{
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev86290.app219486.AudioCache.broadcast.DOWNLOADED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev86290.app219486.extra.FROM_URI", fromUri);
		broadcast.putExtra("com.mivorio.dev86290.app219486.extra.TO_PATH", toPath);
		broadcast.putExtra("com.mivorio.dev86290.app219486.extra.AUTOPLAY", autoplay);
		sendBroadcast(broadcast);
	}

	final void broadcastDownloading(String fromUri, String toPath)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app219486.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app219486.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev86290.app219486.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}

	final void broadcastDeleted(String fromUri, String toPath)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app219486.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app219486.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev86290.app219486.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}

	/**
	 * Sends a cancel to FileDownloader only when the item is DOWNLOADING, a status set when the
	 * downloader reports it has begun, so a request made while the item is still QUEUED sends
	 * nothing. The CANCELLED status arrives later through FileDownloaderReceiver.
	 */
	final public void cancelDownload(String fromUri)
	{
		if( this.cache == null || fromUri == null || fromUri.length() == 0 ) {
			return;
		}
		CacheStatus st = this.getStatus(fromUri);
		if( st == CacheStatus.DOWNLOADING ) {
			// Request cancellation of actual file download
			Intent cancel = new Intent("com.mivorio.dev86290.app219486.FileDownloader.action.CANCEL", null, this.getApplicationContext(), FileDownloader.class);
			cancel.putExtra("com.mivorio.dev86290.app219486.extra.FROM_URI", fromUri);
			startService(cancel);
		}
		
	}

	/**
	 * Returns true when the file is already cached or a download has been started. It returns
	 * false for a null cache, an empty uri, or unmounted external storage.
	 */
	final public boolean requestDownload(String fromUri, boolean overwrite, boolean autoplay)
	{
		if( this.cache == null || fromUri == null || fromUri.length() == 0 ) {
			return false;
		}

		// Is the file already downloaded?
		if( !overwrite && this.cache.isDownloaded(fromUri) ) {
			final String filePath = this.cache.getFilePath(fromUri);
			final File outFile = new File(filePath);
			if( outFile.exists() ) {
				// Set status to READY
				this.setStatus(fromUri, CacheStatus.READY);
				Intent intent = new Intent();
				intent.setAction("com.mivorio.dev86290.app219486.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev86290.app219486.extra.FROM_URI", fromUri);
				intent.putExtra("com.mivorio.dev86290.app219486.extra.TO_PATH", filePath);
				intent.putExtra("com.mivorio.dev86290.app219486.extra.AUTOPLAY", autoplay);
				sendBroadcast(intent);
				return true;
			}
		}
		
		// Checked after the already-cached path, so a file already cached can be reported even
		// while storage is unmounted.
		if( FileUtils.isExternalStorageMounted() == false ) {
			return false;
		}

		// Set status to queued
		this.setStatus(fromUri, CacheStatus.QUEUED);
		
		// Make sure cache directory exists
		final File cacheDir = new File(this.cache.getCacheDirectory());
		// The return value is ignored, and a directory that already exists is fine.
		cacheDir.mkdirs();

		// Build cache path for file
		this.setFilePath(fromUri, this.cache.buildFilePath(fromUri));

		// Start file download using FileDownloader service
		Intent intent = new Intent(AudioCacheService.this, FileDownloader.class);
        intent.putExtra("com.mivorio.dev86290.app219486.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app219486.extra.TO_PATH", this.getFilePath(fromUri));
        intent.putExtra("com.mivorio.dev86290.app219486.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra("com.mivorio.dev86290.app219486.extra.AUTOPLAY", autoplay);
        intent.putExtra("com.mivorio.dev86290.app219486.extra.OVERWRITE", overwrite);
        ArrayList<String> mimetypes = new ArrayList<String>();
        mimetypes.add("text/html");
		intent.putStringArrayListExtra("com.mivorio.dev86290.app219486.extra.UNACCEPTABLE_MIME_TYPES", mimetypes);
        startService(intent);
        
        return true;
	}
	
	/**
	 * Returns false for a null cache, an empty uri, unmounted storage or an item not marked
	 * downloaded, and true otherwise, even when the stored path is empty and nothing is done.
	 */
	final public boolean deleteItem(String fromUri)
	{
		if( this.cache == null || fromUri == null || fromUri.length() == 0 ) {
			return false;
		}

		if( FileUtils.isExternalStorageMounted() == false ) {
			return false;
		}
		
		if( this.cache.isDownloaded(fromUri) == false ) {
			return false;
		}

		final String filePath = this.getFilePath(fromUri);
		if( filePath != null && filePath.length() > 0 ) {
			final File cacheFile = new File(filePath);
			if( cacheFile.exists() ) {
	            // Deletion runs asynchronously in FileDeleteTask, and DeleteCallback gets the uri
	            // and path so it can update the item afterwards.
	            FileDeleteTask task = new FileDeleteTask(new DeleteCallback(this, fromUri, filePath));
	            task.execute(filePath);
			}
			else {
				// The file is already gone, so the item is reset at once to not completed and
				// READY.
				this.setCompleted(fromUri, false);
				this.setStatus(fromUri, CacheStatus.READY);				
			}
		}
		
		return true;
	}
	
	/**
	 * Handles AudioCacheLoader results; each branch checks the filename against loadingFileName,
	 * so results for a load no longer in flight are dropped.
	 */
	public static class AudioCacheLoaderReceiver extends BroadcastReceiver {

		final AudioCacheService service;

		public AudioCacheLoaderReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
		
			if( "com.mivorio.dev86290.app219486.AudioCacheLoader.broadcast.LOADED".equals(action) ) {
				String file = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FILENAME");
				if( file != null && file.equals(service.loadingFileName) ) {
					service.cacheFileName = file;
					// The parcelled map replaces the cache outright; the listener is attached
					// again below so status changes on the new map still reach the service.
					service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev86290.app219486.extra.AUDIO_CACHE");
					if( file.equals(service.pendingFileName) ) {
						service.pendingFileName = "";
					}
					service.cache.setListener(new AudioCacheListener(service) );
					service.broadcastLoaded(file);
					// The loading state is cleared only after LOADED has been rebroadcast.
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
					// The failed filename is not passed on, since broadcastError sends an empty
					// FILE.
					service.broadcastError();
					service.loading = false;
					service.loadingFileName = "";
				}				
			}
		}
	
	}

	/**
	 * Every saver outcome clears the save state and then starts any pending load, so a cancelled
	 * or failed save never stalls switchCache.
	 */
	public static class AudioCacheSaverReceiver extends BroadcastReceiver {

		final AudioCacheService service;

		public AudioCacheSaverReceiver(AudioCacheService service) {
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
						// loadCacheFile clears pending only when it actually starts; this line
						// also clears it when the call returned early, for example because that
						// name is already loading.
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

	/**
	 * Maps FileDownloader broadcasts onto item status in the cache and rebroadcasts some of them;
	 * uris that are empty or not in the cache are ignored.
	 */
	public static class FileDownloaderReceiver extends BroadcastReceiver {

		final AudioCacheService service;

		public FileDownloaderReceiver(AudioCacheService service) {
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
		
			// A plain if rather than else-if, but the action strings differ, so at most one branch
			// runs per broadcast.
			if( "com.mivorio.dev86290.app219486.FileDownloader.broadcast.DOWNLOADED".equals(action) ) {
				String fromUri = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FROM_URI");
				if( fromUri != null && fromUri.length() > 0 && service.cache.containsItem(fromUri) ) {
					String toPath = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.TO_PATH");
					// The item is marked completed before its status becomes DOWNLOADED.
					service.cache.setCompleted(fromUri, true);
					service.cache.setStatus(fromUri, CacheStatus.DOWNLOADED);
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app219486.extra.AUTOPLAY", false);
					service.broadcastDownloaded(fromUri, toPath, autoplay);
				}
			}
		
			else if( "com.mivorio.dev86290.app219486.FileDownloader.broadcast.CANCELLED".equals(action) ) {
				String fromUri = intent.getStringExtra("com.mivorio.dev86290.app219486.extra.FROM_URI");
				if( fromUri != null && fromUri.length() > 0 && service.cache.containsItem(fromUri) ) {
					// Cancellation only updates the status; no AudioCache broadcast is sent from
					// here.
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
}
