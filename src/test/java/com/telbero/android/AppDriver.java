package com.telbero.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import com.telbero.android.controller.ConnectionServiceImpl;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import stubserver.ShopApiServer;

/**
 * Drives the app in tests as the device would: the shop API replacement (stubs/server) on the port
 * that R.string.apiUrl names, started afresh for each test, the app's own ConnectionServiceImpl handed to every bindService,
 * started activities launched in turn, and the main looper run while the app's threads work.
 */
public final class AppDriver {

	private static ShopApiServer server;

	private static final Map<Activity, ActivityController<?>> PAGES = new IdentityHashMap<>();

	private AppDriver() {
	}

	/** Starts the server afresh (its seed state) and hands the real service's binder to bindService. */
	public static void start() throws Exception {
		if (server != null) {
			server.stop();
		}
		server = new ShopApiServer();
		server.start(8780);
		PAGES.clear();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, ConnectionServiceImpl.class);
		ConnectionServiceImpl service = Robolectric.setupService(ConnectionServiceImpl.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, ConnectionServiceImpl.class), service.onBind(intent));
	}

	/** The connection to the server is lost: the server stops answering. */
	public static void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (the app's threads post back to it). */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Launches the activity that the given one started last, with the intent it started it with. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		waitFor(expected.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		if (!expected.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName() + " instead of " + expected.getName());
		}
		ActivityController<T> page = Robolectric.buildActivity(expected, intent).setup();
		PAGES.put(page.get(), page);
		return page.get();
	}

	/** The page shows again when the page started above it has closed: it was paused, now it resumes. */
	public static void resume(Activity page) {
		PAGES.get(page).pause().resume();
	}

	/** Taps the options menu entry with the given id, as the page's own menu offers it (fails when it offers none). */
	public static void menu(Activity page, int id) {
		Menu menu = new RoboMenu(page);
		page.onCreateOptionsMenu(menu);
		page.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(id);
		if (item == null || !item.isVisible()) {
			fail("no menu entry " + page.getResources().getResourceEntryName(id) + " on " + page.getClass().getSimpleName());
		}
		page.onOptionsItemSelected(item);
	}
}
