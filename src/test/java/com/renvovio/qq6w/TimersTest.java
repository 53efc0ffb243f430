/*
 * These tests open TimeSetActivity by logging in to the ON_LAN_UID robot, then compare the screens
 * with the slot string that robot holds. The string has four slots such as
 * "11000001-1-0805-0000/". In the first field, a leading 1 marks a used slot and the other seven
 * digits are days; the second field is on/off, the third is the time as HHMM. The day digits map,
 * as the tests show, from Sun at digit 2 to Mon at digit 8. Replies reach the screens only through
 * the main looper, so each step that sends or reads is followed by advance.
 */
package com.renvovio.qq6w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovio.haier.R;
import com.renvovio.qq6w.activity.DateSetActivity;
import com.renvovio.qq6w.activity.OperateActivity;
import com.renvovio.qq6w.activity.TimeItemSetActivity;
import com.renvovio.qq6w.activity.TimeSetActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Calendar;

import robots.Robot;
import robots.ShadowIViewsClient;

/** The robot's timers. */
public class TimersTest extends AppTest {
	/**
	 * An unused slot, the same as each of the four slots a fresh Robot starts with.
	 */
	private static final String EMPTY = "00000000-0-0000-0000/";

	private Robot robot() {
		return ShadowIViewsClient.robot(ShadowIViewsClient.ON_LAN_UID);
	}

	/**
	 * Stores the robot before main(), so row 0 is the one login opens. The final advance lets the
	 * timer reply, posted to the main looper, fill the list.
	 */
	private TimeSetActivity timers() {
		save("Kitchen", ShadowIViewsClient.ON_LAN_UID, "888888");
		OperateActivity operate = login(main(), 0);
		operate.findViewById(R.id.operate_next).performClick();
		TimeSetActivity timers = next(operate, TimeSetActivity.class);
		advance(100);
		return timers;
	}

	/**
	 * populateItems makes the ListView create its child rows from the adapter; without it
	 * getChildAt can return null.
	 */
	private static View row(TimeSetActivity timers, int i) {
		ListView list = timers.findViewById(R.id.time_set_listview);
		shadowOf(list).populateItems();
		return list.getChildAt(i);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Drags the wheel up by the given number of items. */
	private static void drag(View wheel, int items) {
		// Treats one wheel item as 40 dp. For 3 items at density 1 the finger moves from y 400 to
		// 400 - 3.5 × 40 = 260.
		float step = 40 * wheel.getResources().getDisplayMetrics().density;
		long now = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 400, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 400 - (items + 0.5f) * step, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 400 - (items + 0.5f) * step, 0));
	}

	/** Presses the view until its long press fires, then lifts. */
	private static void longPress(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Holding 200 past the long-press timeout lets the long-press callback run before the UP
		// event arrives.
		advance(ViewConfiguration.getLongPressTimeout() + 200);
		view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		advance(100);
	}

	@Test
	public void aTimerAddedOnTheWheelsComesBackListedFromTheRobot() {
		TimeSetActivity timers = timers();
		// The app set the robot's clock on opening; only the date part is compared, so the time of
		// day cannot make this fail.
		assertTrue(robot().clock().startsWith(LocalDate.now().toString()));
		android.text.format.Time phone = new android.text.format.Time();
		phone.setToNow();
		// The hour wheel starts at the phone's hour, and three items up wrap past midnight. For
		// example, at 22 the expected hour is 01.
		int hour = (phone.hour + 3) % 24;

		timers.findViewById(R.id.time_set_add).performClick();
		TimeItemSetActivity item = next(timers, TimeItemSetActivity.class);
		drag(item.findViewById(R.id.h), 3);
		item.findViewById(R.id.time_item_layout).performClick();
		DateSetActivity days = next(item, DateSetActivity.class);
		ListView list = days.findViewById(R.id.date_listview);
		// The list is refilled before each click, so the row clicked is the one the adapter shows
		// after the previous click.
		for (int day : new int[] { 1, 3 }) {
			shadowOf(list).populateItems();
			list.getChildAt(day).performClick();
		}
		days.findViewById(R.id.date_set_back).performClick();
		closeTo(days, item);
		item.findViewById(R.id.time_item_off).performClick();
		item.findViewById(R.id.time_item_add).performClick();
		returnTo(item, timers);
		advance(100);

		String hh = String.format("%02d", hour);
		// In "10000101" the leading 1 marks the slot used, and the digits at positions 6 and 8 are
		// Wed and Mon, matching rows 3 and 1 of the day list. The whole string is the failure
		// message.
		assertTrue(robot().timers(), robot().timers().startsWith("10000101-1-" + hh));
		assertTrue(text(row(timers, 0), R.id.time_item_timeText).startsWith(hh + ":"));
		assertEquals("Wed,Mon", text(row(timers, 0), R.id.time_item_dateText));
		assertEquals(timers.getString(R.string.language92), text(row(timers, 0), R.id.time_item_startText));
	}

	@Test
	public void slotTextTurnsIntoDaysAndBackIntoTheSameBits() {
		Calendar ten = Calendar.getInstance();
		ten.set(Calendar.HOUR_OF_DAY, 10);
		ten.set(Calendar.MINUTE, 0);
		// Fixes the phone clock at 10:00 today. Row 2 (12:00, no days) then falls after it and row
		// 3 (09:00, no days) before it, which is why they show language84 and language127.
		SystemClock.setCurrentTimeMillis(ten.getTimeInMillis());
		// Set before timers(), so these are the slots the app reads on opening; the four slots map
		// to rows 0–3 in order.
		robot().setTimers("11000001-1-0805-0000/10011111-0-2230-0000/10000000-1-1200-0000/10000000-1-0900-0000/");
		TimeSetActivity timers = timers();
		assertEquals("08:05", text(row(timers, 0), R.id.time_item_timeText));
		assertEquals("Sun,Mon", text(row(timers, 0), R.id.time_item_dateText));
		assertEquals(timers.getString(R.string.language94), text(row(timers, 1), R.id.time_item_dateText));
		assertEquals(timers.getString(R.string.language93), text(row(timers, 1), R.id.time_item_startText));
		assertEquals(timers.getString(R.string.language84), text(row(timers, 2), R.id.time_item_dateText));
		assertEquals(timers.getString(R.string.language127), text(row(timers, 3), R.id.time_item_dateText));

		row(timers, 0).findViewById(R.id.time_item_button).performClick();
		advance(100);
		// Only the on/off digit of slot 0 changes, from 1 to 0. The other three slots are sent
		// back unchanged.
		assertEquals("11000001-0-0805-0000/10011111-0-2230-0000/10000000-1-1200-0000/10000000-1-0900-0000/",
				robot().timers());
		assertEquals(timers.getString(R.string.language93), text(row(timers, 0), R.id.time_item_startText));
	}

	@Test
	public void aTimerDeletedAfterTheDialogLeavesTheRobot() {
		robot().setTimers("11000001-1-0805-0000/" + EMPTY + EMPTY + EMPTY);
		TimeSetActivity timers = timers();
		// A long press, not a click, opens the delete dialog; a click would open
		// TimeItemSetActivity, as the last test shows.
		longPress(row(timers, 0));
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok).performClick();
		advance(100);
		assertNull(shadowOf(timers).getNextStartedActivity());

		// Deleting clears the leading used digit and the on/off digit, but leaves the days and the
		// 08:05 time in place.
		assertTrue(robot().timers().startsWith("01000001-0-0805-0000/"));
		assertEquals(0, ((ListView) timers.findViewById(R.id.time_set_listview)).getAdapter().getCount());
		// With no used slot left the list is empty, and the itn_add prompt shows instead.
		assertEquals(View.VISIBLE, timers.findViewById(R.id.itn_add).getVisibility());
	}

	@Test
	public void aFifthTimerAndATimerWithoutDaysAreRefused() {
		String used = "11000001-1-0805-0000/";
		// All four slots start with 1, so add is refused with language122 before any screen opens.
		// The fourth slot is used but has no day digit set.
		robot().setTimers(used + used + used + "10000000-1-0900-0000/");
		TimeSetActivity timers = timers();

		timers.findViewById(R.id.time_set_add).performClick();
		assertEquals(timers.getString(R.string.language122), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(timers).getNextStartedActivity());

		row(timers, 3).performClick();
		TimeItemSetActivity item = next(timers, TimeItemSetActivity.class);
		// Saving the day-less timer unchanged is refused with language128, and the robot's slots
		// stay exactly as set.
		item.findViewById(R.id.time_item_add).performClick();
		assertEquals(timers.getString(R.string.language128), ShadowToast.getTextOfLatestToast());
		assertEquals(used + used + used + "10000000-1-0900-0000/", robot().timers());
	}
}
