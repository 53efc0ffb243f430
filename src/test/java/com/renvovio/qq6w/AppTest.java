package com.renvovio.qq6w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.renvovio.qq6w.activity.MainActivity;
import com.renvovio.qq6w.activity.OperateActivity;
import com.renvovio.qq6w.dbutil.DeviceAdapter;
import com.renvovio.qq6w.dbutil.DeviceDao;
import com.renvovio.qq6w.vo.DeviceVo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import robots.ShadowIViewsClient;

/**
 * Runs the app under Robolectric over the robots stand-in: each test starts from its fresh world
 * and stops, never destroys, its MainActivity (whose onDestroy ends the process).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Insertion order is kept, so stopAll goes through activities in the order they were started.
	 */
	private final Map<Activity, ActivityController<?>> started = new LinkedHashMap<>();

	@Before
	public void freshWorld() {
		ShadowIViewsClient.fresh();
		// Static state outlives a test in the same JVM. It is reset here so no test sees another's
		// robot, flags or screens.
		MainActivity.list.clear();
		MainActivity.isDListChanged = false;
		MainActivity.searchedUID = "";
		DeviceAdapter.deviceVo = null;
		MainActivity.updateActivity = null;
		MainActivity.updatePassActivity = null;
		MainActivity.getTime = null;
	}

	@After
	public void stopAll() {
		for (ActivityController<?> controller : started.values()) {
			try {
				// Pause then stop, never destroy. A controller already stopped throws, and that is
				// swallowed below.
				controller.pause().stop();
			} catch (RuntimeException stoppedAlready) {
				// an activity the test stopped or finished itself
			}
		}
	}

	/** Runs the phone's clocks, the real and the main looper's, side by side for ms. */
	protected static void advance(long ms) {
		// Steps are 50 ms. The real sleep lets background threads run while the looper's clock
		// moves. advance(120) runs three steps, 150 ms.
		for (long t = 0; t < ms; t += 50) {
			sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Advances until the condition holds, at most ms. */
	protected static void until(BooleanSupplier condition, long ms) {
		// The condition is checked before every step. If it still fails after ms, the assertion
		// names the wait.
		for (long t = 0; t < ms && !condition.getAsBoolean(); t += 50) {
			advance(50);
		}
		assertTrue("waited " + ms + " ms", condition.getAsBoolean());
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume, so it is on screen.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.put(controller.get(), controller);
		return controller.get();
	}

	/** Opens the activity that from started last, which must be of the given type; from goes behind it. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The covered activity pauses before the new one starts and stops after, in the platform's
		// order.
		ActivityController<?> behind = started.get(from);
		behind.pause();
		T opened = start(type, intent);
		behind.stop();
		return opened;
	}

	/** Comes back to an activity that another one covered. */
	protected void back(Activity to) {
		started.get(to).restart().resume();
	}

	/** from opened an activity that the manifest keeps single in its task: the one below comes back. */
	protected void returnTo(Activity from, Activity to) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getClass().getName(), intent.getComponent().getClassName());
		ActivityController<?> covered = started.get(from);
		covered.pause();
		back(to);
		covered.stop();
	}

	/** from finished itself: the activity below comes back. */
	protected void closeTo(Activity from, Activity to) {
		assertTrue(from.isFinishing());
		ActivityController<?> closed = started.get(from);
		closed.pause();
		back(to);
		closed.stop();
	}

	/** The main screen, once its client listens on the LAN. */
	protected MainActivity main() {
		MainActivity main = start(MainActivity.class, null);
		// Waiting here means no test talks to a robot before the client listens.
		until(ShadowIViewsClient::listening, 2000);
		return main;
	}

	/** Taps the row of a saved robot, which logs in to it, and opens the control screen it leads to. */
	protected OperateActivity login(MainActivity main, int i) {
		row(main, i).performClick();
		// The login answer arrives on another thread, so this waits up to 3 s for the started
		// screen.
		until(() -> shadowOf(main).peekNextStartedActivity() != null, 3000);
		OperateActivity operate = next(main, OperateActivity.class);
		// Lets the control screen's first posted work run.
		advance(300);
		return operate;
	}

	protected static void save(String name, String uid, String password) {
		new DeviceDao(RuntimeEnvironment.getApplication()).addDevice(new DeviceVo(name, password, uid));
	}

	/** Row i of the main list, laid out. */
	protected static View row(MainActivity main, int i) {
		ListView list = main.findViewById(com.renvovio.haier.R.id.main_list);
		// Without populateItems the list has no laid-out children and getChildAt returns null.
		shadowOf(list).populateItems();
		return list.getChildAt(i);
	}
}
