/*
 * Runs the app's services inside Robolectric tests the way Android would. The constructor starts
 * the shared stub HTTP server once per JVM and sends every AsyncTask to one counting executor. It
 * also registers a bind answer per action, so bindService returns binders of the very instances
 * that service() keeps. Tests then call deliver to hand started intents to those instances, and
 * await to idle the main looper until a condition holds. They call settle to repeat delivery and
 * looper idling until a calm spell with no AsyncTask running. The player field follows each
 * MediaPlayer the app creates.
 */
package com.mivorio.dev86290.app219486;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Test-side host: plays Android's part for the app's services under Robolectric. It creates the
 * real services, answers bindService with their binders, delivers the intents that the app starts,
 * lets IntentService and AsyncTask work run and idles the loopers, so that screens, services and
 * broadcasts meet as on a device. It serves stubs/www on localhost:8089 like the README's stand-in
 * server, mounts external storage and keeps the last MediaPlayer made. Waits are bounded by LIMIT,
 * which no machine here reaches.
 */
public final class AppHost {
	/**
	 * Upper bound in milliseconds for await and settle; when it passes they just return, and the
	 * test's own assertion reports the failure.
	 */
	private static final long LIMIT = 120000;
	/** Runs the app's AsyncTasks one after the other, as AsyncTask.execute does, and counts them. */
	private static final ExecutorService TASKS = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "AsyncTask");
		// Daemon, so a task still blocked, for example on a stalled download, does not keep the
		// JVM alive after the tests.
		t.setDaemon(true);
		return t;
	});
	/**
	 * Tasks handed to TASKS and not yet finished; settle never counts a pass as quiet while this
	 * is above zero. Static, so it spans every AppHost in the JVM.
	 */
	private static final AtomicInteger tasks = new AtomicInteger();
	/**
	 * Shared by all hosts and created only once; no shown code stops it.
	 */
	private static HttpServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * One live instance per service class; service() fills it, and the binders registered in the
	 * constructor belong to these instances.
	 */
	private final Map<Class<?>, Service> services = new HashMap<>();
	/**
	 * Start id passed to onStartCommand, rising by one per delivered intent across all services.
	 */
	private int startId;
	/**
	 * Shadow of the MediaPlayer created last, set by the create listener; null until the app
	 * creates one.
	 */
	public ShadowMediaPlayer player;

	public AppHost() {
		serveStubs();
		// Code that checks the external storage state finds it mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
		// The count rises before the task is queued and falls in finally, so it also falls when a
		// task throws.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			tasks.incrementAndGet();
			TASKS.execute(() -> {
				try {
					task.run();
				} finally {
					tasks.decrementAndGet();
				}
			});
		});
		// The cache's binder comes first: AudioService binds the cache as it is created.
		String[] actions = { "com.mivorio.dev86290.app219486.AudioCache.action.START", AudioService.ACTION_START, AudioService.ACTION_PLAY,
				AudioService.ACTION_PAUSE, AudioService.ACTION_STOP, AudioService.ACTION_PREVIOUS, AudioService.ACTION_NEXT };
		// Each action gets its own bind answer keyed by its intent; the first pass creates the
		// cache service, and the next one creates AudioService.
		for (String action : actions) {
			Class<?> c = action.contains("AudioCache") ? AudioCacheService.class : AudioService.class;
			Service s = (Service) service(c);
			Intent intent = new Intent(action, null, app, c);
			// onBind runs once per action here, so later binds get whatever binder each onBind
			// returned at setup.
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, c), s.onBind(intent));
		}
	}

	/** The running instance of a service class, created on first use or after it stopped itself. */
	@SuppressWarnings("unchecked")
	public <T> T service(Class<T> c) {
		Service s = services.get(c);
		// A service that stopped itself is destroyed and replaced on next use, except the two
		// bound services, whose binders were registered on these very instances.
		if (s != null && shadowOf(s).isStoppedBySelf() && c != AudioService.class && c != AudioCacheService.class) {
			s.onDestroy();
			s = null;
		}
		if (s == null) {
			// create() runs onCreate only; start commands come through deliver.
			s = Robolectric.buildService((Class<? extends Service>) c).create().get();
			services.put(c, s);
		}
		return (T) s;
	}

	/** Delivers every intent started so far to its service; true when there was one. */
	public boolean deliver() {
		boolean any = false;
		Intent intent;
		// Drains the startService intents recorded on the application, including any that services
		// start while this loop delivers.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			any = true;
			try {
				((Service) service(Class.forName(intent.getComponent().getClassName()))).onStartCommand(intent, 0, ++startId);
			} catch (ClassNotFoundException e) {
				// An intent naming a class that cannot be loaded is a setup error, so it fails
				// loudly instead of being skipped.
				throw new IllegalStateException(e);
			}
		}
		return any;
	}

	/** Idles the main looper until the condition holds. */
	public static void await(BooleanSupplier condition) {
		// The condition is checked first, so one already true returns at once; otherwise each pass
		// sleeps 10 ms so background threads progress, then idles.
		long end = System.currentTimeMillis() + LIMIT;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait with the condition possibly still false.
				return;
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs services, background work and the main looper until nothing has happened for a while. */
	public void settle() {
		long end = System.currentTimeMillis() + LIMIT;
		int quiet = 0;
		// A pass is quiet when nothing was delivered, the main looper had no queued work and no
		// AsyncTask runs. Four quiet passes in a row, each followed by a 40 ms sleep, end the
		// loop, so settle returns only after at least about 160 ms of calm.
		while (quiet < 4 && System.currentTimeMillis() < end) {
			boolean busy = deliver();
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				// Worker loopers are idled from this thread; those whose thread has died are
				// skipped.
				if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
					try {
						shadowOf(looper).idle();
					} catch (RuntimeException e) {
						// a looper that quit meanwhile has nothing left to run
					}
				}
			}
			// The main looper counts as busy if work was queued before it is idled.
			busy |= !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			if (busy) {
				quiet = 0;
			} else {
				// A running AsyncTask will post its result, so the wait goes on.
				quiet = tasks.get() > 0 ? 0 : quiet + 1;
				try {
					Thread.sleep(40);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** Serves stubs/www on localhost:8089, as the README's stand-in server does. */
	private static synchronized void serveStubs() {
		if (server != null) {
			return;
		}
		// Relative path, resolved against the working directory of the test run.
		final File root = new File("stubs/www");
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
		} catch (java.io.IOException e) {
			return; // the port is taken: already served by another test sandbox or by the README's server
		}
		// The request path is mapped under stubs/www, so /podcast/episode1.mp3 is read from
		// stubs/www/podcast/episode1.mp3; anything that is not a file gets 404 with no body.
		server.createContext("/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath());
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			String name = file.getName();
			exchange.getResponseHeaders().set("Content-Type", name.endsWith(".xml") ? "text/xml"
					: name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".html") ? "text/html" : "application/octet-stream");
			// The file length is known up front, so the response goes out with a fixed
			// Content-Length.
			exchange.sendResponseHeaders(200, file.length());
			try (OutputStream out = exchange.getResponseBody()) {
				Files.copy(file.toPath(), out);
			}
		});
		server.start();
	}
}
