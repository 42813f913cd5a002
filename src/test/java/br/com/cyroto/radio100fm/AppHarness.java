/*
 * Base of the app's Robolectric tests: it drives real activities and the player service through
 * controllers it keeps, and resets static state that would otherwise carry from one test to the
 * next in the shared JVM. Tests start the app with launch or runSplash and follow the intents it
 * fires. idleFor moves the main looper's simulated clock, while waitFor and settle wait in real
 * time for work the web service answers on other threads.
 */
package br.com.cyroto.radio100fm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import br.com.cyroto.rcappmundo.base.servico.PlayerService;

import com.facebook.Session;

import de.greenrobot.event.EventBus;

/**
 * Runs the app as its users do: from the manifest's launcher, against the radio web service
 * replacement in stubs/ that AppTestRunner starts.
 */
@RunWith(AppTestRunner.class)
public abstract class AppHarness {
	/**
	 * Maps each started activity to its controller so leave can drive that activity's remaining
	 * lifecycle; cleared before each test.
	 */
	static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
	/**
	 * Every service made by createService, so destroyServices can end them all after the test.
	 */
	static final List<ServiceController<PlayerService>> services = new ArrayList<>();

	@Before
	public void resetSharedState() {
		// EventBus and the Facebook session are static, so a sticky player status or an open
		// session from an earlier test would otherwise leak into this one.
		EventBus.getDefault().removeAllStickyEvents();
		Session.setActiveSession(null);
		controllers.clear();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the manifest's launcher activity, as the launcher does. */
	static Activity launch() throws Exception {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return start(intent);
	}

	/** Starts the app and lets the splash run until it hands over to the next screen. */
	static Activity runSplash() throws Exception {
		launch();
		// Polls up to 100 times at 100 ms of main-looper time each, giving the splash at most 10 s
		// of simulated time to start its next activity; peek leaves the intent queued for follow.
		for (int i = 0; i < 100 && shadowOf(app()).peekNextStartedActivity() == null; i++) {
			idleFor(100);
		}
		Activity next = follow();
		idleFor(100);
		return next;
	}

	/** Runs an intent an activity started through its lifecycle; null when none was started. */
	static Activity follow() throws Exception {
		// getNextStartedActivity removes the intent from the queue, so each started activity is
		// followed once.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return intent == null ? null : start(intent);
	}

	@SuppressWarnings("unchecked")
	static Activity start(Intent intent) throws Exception {
		// The intent must name its component; one without a component fails here.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start, resume and the rest up to visible, as a real launch does.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** Runs the next service intent the app started through the service, as Android does. */
	static PlayerService runService() {
		Intent intent = shadowOf(app()).getNextStartedService();
		return createService(intent).startCommand(0, 1).get();
	}

	static ServiceController<PlayerService> createService(Intent intent) {
		ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class, intent).create();
		services.add(service);
		return service;
	}

	/** Services end with the test, so the player's stream and its EventBus subscriber do not outlive it. */
	@After
	public void destroyServices() {
		for (ServiceController<PlayerService> service : services) {
			service.destroy();
		}
		// Skipped when no service ran, so tests without the player pay no wait.
		if (!services.isEmpty()) {
			// The stream's thread reports its stop within this test, not the next one.
			settle(500);
		}
		services.clear();
	}

	static boolean sticky(Class<?> status) {
		return EventBus.getDefault().getStickyEvent(status) != null;
	}

	/** Leaves the activity as the user does, through pause, stop and destroy. */
	static void leave(Activity activity) {
		// Throws a NullPointerException for an activity that was not started through start.
		controllers.get(activity).pause().stop().destroy();
	}

	/** The fragment MainLayout shows as its content. */
	static Fragment content(Activity main) {
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("content");
	}

	static boolean logged(String tag, String part) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg != null && item.msg.contains(part)) {
				return true;
			}
		}
		return false;
	}

	/** Gives the device a last known position, as the passive location provider keeps it. */
	static void knowLocation() {
		Location location = new Location(LocationManager.PASSIVE_PROVIDER);
		location.setLatitude(-23.5505);
		location.setLongitude(-46.6333);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, location);
	}

	/** Lets time pass on the main looper. */
	static void idleFor(long millis) {
		// Advances the simulated clock and runs what comes due; it does not wait in real time, so
		// work on other threads may still be running afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Draws the screen frame by frame for a while, as the device does while a view animates. */
	static void animate(Activity activity) {
		View screen = activity.getWindow().getDecorView();
		// The decor view must already have a size, since a bitmap cannot be made with zero width
		// or height.
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		// 40 frames of 16 ms give about 640 ms of animation time.
		for (int frame = 0; frame < 40; frame++) {
			idleFor(16);
			screen.draw(canvas);
		}
	}

	/** From now on, collects what the app's threads throw uncaught: on a device each one ends the app. */
	static List<Throwable> watchCrashes() {
		// A thread-safe list, since the handler runs on whichever thread threw.
		List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler app = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			crashes.add(e);
			// The exception still goes on to the handler that was in place before, as on a device.
			app.uncaughtException(thread, e);
		});
		return crashes;
	}

	/** Runs the main looper until the condition holds, for work done on other threads. */
	static void waitFor(BooleanSupplier condition) {
		// Gives up after 20 s of real time with an AssertionError.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Idling on every round runs what other threads posted to the main thread, which the
			// condition often depends on.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper for a while of real time, for threads that report back to it. */
	static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Reuses waitFor's polling, so the main looper is idled about every 20 ms until the time
		// is up.
		waitFor(() -> System.currentTimeMillis() > end);
	}
}
