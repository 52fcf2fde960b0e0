/*
 * Gives each Robolectric test a fresh app host and drives its background work. stop() destroys the
 * previous test's ConfitSyncService and waits for queued AsyncTasks. start() then resets the
 * preferences singleton, rebuilds the device folder, links the app's files and cache folders into
 * it, restarts ConfitStubServer and creates one service whose binder every bindService receives.
 * idle() turns service starts recorded since the last call into startCommand calls, after taking
 * away the ones that were really binds. waitFor and settle poll idle() under a 10-second limit.
 * All state is static, so only one test may use this class at a time.
 */
package jp.qualevel.procguide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import jp.qualevel.procguide.confit.ConfitSyncService;
import jp.qualevel.procguide.db.DatabaseOpenHelper;
import jp.qualevel.procguide.db.UserDatabaseOpenHelper;
import jp.qualevel.procguide.util.AppSetting;
import jp.qualevel.procguide.util.GlobalPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import confitstub.ConfitStubServer;

/**
 * Does the part of the Android host that Robolectric leaves out: the app's files folder at the
 * device path the code names, the bound and started ConfitSyncService, the looper, and the Confit
 * stand-in server.
 */
public final class Host {

	/* One service instance, as on a device: bound by the screens and started by them. */
	private static ServiceController<ConfitSyncService> _service;

	/**
	 * Id passed to each startCommand. It is never reset, so ids keep rising across every test in
	 * the same JVM.
	 */
	private static int _startId;

	/* Service binds seen: Robolectric records each bindService as a service start as well. */
	private static int _binds;

	/* AsyncTasks run one after another, as by default, on a worker that counts what is pending. */
	private static final ExecutorService _tasks = Executors.newSingleThreadExecutor();

	/**
	 * Counts tasks that have been handed to _tasks and have not finished. The count goes up before
	 * execute, so a queued task that has not started yet still counts.
	 */
	private static final AtomicInteger _pendingTasks = new AtomicInteger();

	private Host() {
	}

	/**
	 * A clean app: empty device folders linked as the files and cache folders, a fresh stand-in server, the
	 * service bindable.
	 */
	public static Application start() throws Exception {
		// The previous test's service and tasks must finish before the folders they may write to
		// are deleted below.
		stop();
		// Sends AsyncTask background work to the single worker so that _pendingTasks can tell
		// settle() and stop() when it has drained.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			_pendingTasks.incrementAndGet();
			_tasks.execute(() -> {
				try {
					task.run();
				} finally {
					_pendingTasks.decrementAndGet();
				}
			});
		});
		// Sets the static field to null by reflection, so the next access builds a new singleton
		// for this app.
		Application app = RuntimeEnvironment.getApplication();
		// A new process: the preferences singleton of the previous test's app is dropped.
		Field preferences = GlobalPreferences.class.getDeclaredField("_instance");
		preferences.setAccessible(true);
		preferences.set(null, null);
		// The device folder is the parent of AppSetting.FILE_PATH. Wiping it removes the databases
		// and files left by earlier tests.
		File device = new File(AppSetting.FILE_PATH).getParentFile();
		deleteTree(device);
		// As on a device, the files and cache folders lie in the app's data folder at the path the code names.
		for (String folder : new String[] { "files", "cache" }) {
			File deviceFolder = new File(device, folder);
			deviceFolder.mkdirs();
			// deleteTree removes an old link without following it, then a new symbolic link makes
			// the app's own files or cache folder point at the device folder.
			File linked = new File(app.getApplicationInfo().dataDir, folder);
			deleteTree(linked);
			linked.getParentFile().mkdirs();
			Files.createSymbolicLink(linked.toPath(), deviceFolder.toPath());
		}
		ConfitStubServer.stop();
		ConfitStubServer.start();
		Intent intent = new Intent(app, ConfitSyncService.class);
		_service = Robolectric.buildService(ConfitSyncService.class, intent).create();
		// Every bindService to this component gets the binder of the single created instance, so
		// bound calls and started commands reach the same object.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConfitSyncService.class),
				_service.get().onBind(intent));
		// Sets the bind baseline so that binds made before the first idle() are not subtracted
		// from later starts.
		_binds = binds(app);
		return app;
	}

	/**
	 * Ends the app as its process would end: its service pass and its tasks run out. Tests whose
	 * background work outlasts them call it when they end.
	 */
	public static void stop() throws Exception {
		if (_service != null) {
			// Destroys the service, then waits up to 10 seconds on its private _executor so that
			// work it began has finished.
			ConfitSyncService service = _service.destroy().get();
			Field executor = ConfitSyncService.class.getDeclaredField("_executor");
			executor.setAccessible(true);
			((ExecutorService) executor.get(service)).awaitTermination(10, TimeUnit.SECONDS);
			_service = null;
		}
		// Waits at most 10 seconds in 20 ms steps. After the deadline it returns even if tasks are
		// still pending.
		long end = System.currentTimeMillis() + 10000;
		while (_pendingTasks.get() > 0 && System.currentTimeMillis() < end) {
			sleep();
		}
	}

	/** A clean app whose databases are set up as StartingActivity sets them up. */
	public static Application startWithData() throws Exception {
		Application app = start();
		// Prepares the content database, and opening the user database once creates it.
		new DatabaseOpenHelper(app).setDatabase();
		new UserDatabaseOpenHelper(app).getReadableDatabase().close();
		return app;
	}

	/** Runs the main looper, carrying out started services, until the condition holds (10 s at most). */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		// idle() always runs before each check, so the condition is tested at least once. The
		// method gives false, not an exception, when time runs out.
		do {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			sleep();
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/** Runs the looper until the background tasks have finished and nothing more is due. */
	public static void settle() {
		// Both parts are needed: a finished task can post a result to the looper, and looper work
		// can start new tasks.
		waitFor(() -> _pendingTasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Runs what is due on the main looper and every service start asked for so far. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		Application app = RuntimeEnvironment.getApplication();
		int starts = 0;
		// Drains Robolectric's queue of started services and counts each entry.
		while (shadowOf(app).getNextStartedService() != null) {
			starts++;
		}
		int binds = binds(app);
		// Binds also appear as starts, so new binds are taken away. Example: 3 entries while the
		// bind total went from 1 to 2 gives 2 startCommand calls.
		starts -= binds - _binds;
		_binds = binds;
		for (; starts > 0; starts--) {
			_service.startCommand(0, ++_startId);
			// Runs the looper after each command, so work a command posts is done before the next
			// one starts.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static int binds(Application app) {
		// A connection that is unbound moves to the second list, so the sum never drops when a
		// screen unbinds.
		return shadowOf(app).getBoundServiceConnections().size() + shadowOf(app).getUnboundServiceConnections().size();
	}

	/** Follows the Intent that the activity started last: builds and shows the screen it names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
		Intent next = shadowOf(from).getNextStartedActivity();
		// The intent must name a component. If no activity was started, next is null and this line
		// throws.
		Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, next).setup().get();
		idle();
		return activity;
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			// Puts the interrupt flag back, so the waiting loop still ends by its deadline and the
			// flag is not lost.
			Thread.currentThread().interrupt();
		}
	}

	private static void deleteTree(File file) {
		// A symbolic link is removed as a link, so deleting a linked folder never empties the
		// device folder behind it. Plain files and missing paths just go to delete().
		if (Files.isSymbolicLink(file.toPath()) || !file.isDirectory()) {
			file.delete();
			return;
		}
		// listFiles gives null when the folder cannot be read, and then only the folder itself is
		// deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}
}
