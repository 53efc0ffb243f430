/*
 * These tests drive the add-by-hand path from the main list through AddDeviceActivity to
 * EnterDeviceActivity, then check three things: the main list rows, the latest toast, and what
 * DeviceDao has stored. Robots can also be stored with save, without the screens; a test does that
 * before main() when the list must already hold them, or halfway through to set up a duplicate.
 * The entry screen stays open after OK, so one test can correct fields and press OK again on the
 * same screen.
 */
package com.renvovio.qq6w;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovio.haier.R;
import com.renvovio.qq6w.activity.AddDeviceActivity;
import com.renvovio.qq6w.activity.EnterDeviceActivity;
import com.renvovio.qq6w.activity.MainActivity;
import com.renvovio.qq6w.activity.SetActivity;
import com.renvovio.qq6w.dbutil.DeviceDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The saved robots, added by hand, listed and deleted. */
public class SavedRobotsTest extends AppTest {

	/**
	 * Returns the entry screen still open after OK. After a valid entry the caller passes it to
	 * returnTo to get back to main. After a refused entry the caller reads the toast, retypes and
	 * presses OK again.
	 */
	private EnterDeviceActivity enter(MainActivity main, String name, String uid, String password) {
		main.findViewById(R.id.add_button).performClick();
		AddDeviceActivity add = next(main, AddDeviceActivity.class);
		add.findViewById(R.id.hand_add_layout).performClick();
		EnterDeviceActivity enter = next(add, EnterDeviceActivity.class);
		((EditText) enter.findViewById(R.id.edit_name)).setText(name);
		((EditText) enter.findViewById(R.id.edit_uid)).setText(uid);
		((EditText) enter.findViewById(R.id.edit_pass)).setText(password);
		enter.findViewById(R.id.ok_text).performClick();
		return enter;
	}

	/**
	 * Reads the main_item label of row i. The rows are in the order the robots were stored.
	 */
	private static String name(MainActivity main, int i) {
		return ((TextView) row(main, i).findViewById(R.id.main_item)).getText().toString();
	}

	@Test
	public void twoRobotsAddedByHandAreListedInOrder() {
		MainActivity main = main();
		// Both UIDs have 20 characters and are distinct, so both entries are stored and appear in
		// entry order.
		returnTo(enter(main, "Kitchen", "KITCHEN0000000000001", "111111"), main);
		returnTo(enter(main, "Hall", "HALL0000000000000002", "222222"), main);

		assertEquals(2, ((ListView) main.findViewById(R.id.main_list)).getAdapter().getCount());
		assertEquals("Kitchen", name(main, 0));
		assertEquals("Hall", name(main, 1));
	}

	@Test
	public void checkedMistakesSaveNothing() {
		MainActivity main = main();
		// This UID has 19 characters (7 letters plus 12 digits), one fewer than the 20-character
		// UIDs in the other tests, so OK is refused with language144.
		EnterDeviceActivity enter = enter(main, "Kitchen", "KITCHEN000000000001", "111111");
		assertEquals(main.getString(R.string.language144), ShadowToast.getTextOfLatestToast());

		((EditText) enter.findViewById(R.id.edit_name)).setText("");
		// The UID is still the 19-character one, yet the toast is language133, so an empty name is
		// reported ahead of the UID.
		enter.findViewById(R.id.ok_text).performClick();
		assertEquals(main.getString(R.string.language133), ShadowToast.getTextOfLatestToast());

		// Stores HALL…0002 directly, so the next entry repeats an existing UID under a new name
		// and gets language116.
		save("Hall", "HALL0000000000000002", "222222");
		((EditText) enter.findViewById(R.id.edit_name)).setText("Hall again");
		((EditText) enter.findViewById(R.id.edit_uid)).setText("HALL0000000000000002");
		enter.findViewById(R.id.ok_text).performClick();
		assertEquals(main.getString(R.string.language116), ShadowToast.getTextOfLatestToast());
		// Only the row that save wrote exists, so none of the three OK presses stored anything.
		assertEquals(1, new DeviceDao(RuntimeEnvironment.getApplication()).findAll().size());
	}

	@Test
	public void deletingARobotFromItsSettingsTakesItOffTheList() {
		// Both rows are stored before main() builds the list, so Kitchen is row 0 and Hall row 1.
		save("Kitchen", "KITCHEN0000000000001", "111111");
		save("Hall", "HALL0000000000000002", "222222");
		MainActivity main = main();
		row(main, 0).findViewById(R.id.set_button).performClick();
		Activity set = next(main, SetActivity.class);

		set.findViewById(R.id.device_delete).performClick();
		// Deletion happens only after delete_ok in the confirmation dialog. The list is read after
		// returnTo brings main back, and Hall has moved up to row 0.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delete_ok).performClick();
		returnTo(set, main);

		assertEquals(1, ((ListView) main.findViewById(R.id.main_list)).getAdapter().getCount());
		assertEquals("Hall", name(main, 0));
	}
}
