/*
 * Tests the screens reached from a saved robot's set button. settings() saves one LAN robot with
 * password 888888, opens the main screen and then SetActivity; detail() and about() go one screen
 * further. The detail tests check that a new name and UID reach both the database and the list,
 * and that a matching new password changes both the robot and the stored row. They also check that
 * mismatched, wrong-password, unreachable and Wi-Fi-off attempts each end in their own toast. The
 * about tests check the offered firmware and a full update to it.
 */
package com.renvovio.qq6w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvovio.haier.R;
import com.renvovio.qq6w.activity.AboutActivity;
import com.renvovio.qq6w.activity.DetailActivity;
import com.renvovio.qq6w.activity.MainActivity;
import com.renvovio.qq6w.activity.SetActivity;
import com.renvovio.qq6w.activity.UpdateVersionActivity;
import com.renvovio.qq6w.dbutil.DeviceDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import robots.Robot;
import robots.ShadowIViewsClient;

/** The robot's detail, its about screen and its firmware update. */
public class DetailAboutTest extends AppTest {
	/**
	 * Kept in fields so tests can step back to the main screen and to settings after leaving them.
	 */
	private MainActivity main;
	private SetActivity set;

	private Robot robot() {
		return ShadowIViewsClient.robot(ShadowIViewsClient.ON_LAN_UID);
	}

	private SetActivity settings() {
		save("Kitchen", ShadowIViewsClient.ON_LAN_UID, "888888");
		main = main();
		// The set button, not the row, leads to SetActivity; tapping the row would start a login
		// instead.
		row(main, 0).findViewById(R.id.set_button).performClick();
		set = next(main, SetActivity.class);
		return set;
	}

	private static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private DetailActivity detail() {
		settings().findViewById(R.id.device_detail).performClick();
		DetailActivity detail = next(set, DetailActivity.class);
		advance(200);
		return detail;
	}

	@Test
	public void aNewNameIsSavedAndListed() {
		DetailActivity detail = detail();
		type(detail, R.id.detail_name, "Hall");
		// The UID is changed as well, to the other robot the client knows, so the save covers both
		// fields.
		type(detail, R.id.detail_uid, ShadowIViewsClient.WAITING_UID);
		detail.findViewById(R.id.detail_ok).performClick();
		// Confirming starts SetActivity, which returnTo expects to bring back the existing screen
		// rather than a new one.
		returnTo(detail, set);
		set.findViewById(R.id.set_back).performClick();
		closeTo(set, main);

		// After returning to main, the stored row and the visible list row both carry the new
		// values.
		assertEquals("Hall", new DeviceDao(main).findAll().get(0).getName());
		assertEquals(ShadowIViewsClient.WAITING_UID, new DeviceDao(main).findAll().get(0).getUid());
		assertEquals("Hall", ((TextView) row(main, 0).findViewById(R.id.main_item)).getText().toString());
	}

	@Test
	public void theRobotsOwnPasswordIsChangedAndStored() {
		DetailActivity detail = detail();
		// The password section shows for this robot, so the fields below can be filled.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.pass_layout).getVisibility());
		type(detail, R.id.edit_pass1, "424242");
		type(detail, R.id.edit_pass2, "424242");
		detail.findViewById(R.id.detail_ok).performClick();
		// The change needs the robot's answer; the wait ends when the detail screen starts the
		// next screen, up to 9 s.
		until(() -> shadowOf(detail).peekNextStartedActivity() != null, 9000);

		assertEquals("424242", robot().password());
		assertEquals("424242", new DeviceDao(detail).findAll().get(0).getPassword());
		returnTo(detail, set);
	}

	@Test
	public void passwordChangesThatCannotGoAreRefused() {
		DetailActivity detail = detail();
		type(detail, R.id.edit_pass1, "424242");
		type(detail, R.id.edit_pass2, "434343");
		detail.findViewById(R.id.detail_ok).performClick();
		// Two different new passwords are refused at once, with no clock advance.
		assertEquals(detail.getString(R.string.language20), ShadowToast.getTextOfLatestToast());

		type(detail, R.id.edit_pass2, "424242");
		// detail_pass holds the current password; a wrong one is known only from the robot's
		// reply, so 8 s pass before the check.
		type(detail, R.id.detail_pass, "000000");
		detail.findViewById(R.id.detail_ok).performClick();
		advance(8000);
		assertEquals(detail.getString(R.string.language36), ShadowToast.getTextOfLatestToast());

		type(detail, R.id.detail_pass, "888888");
		// With the robot off the LAN, the same request goes unanswered and a different toast
		// follows.
		robot().leaveLan();
		detail.findViewById(R.id.detail_ok).performClick();
		advance(8000);
		assertEquals(detail.getString(R.string.language121), ShadowToast.getTextOfLatestToast());

		WifiManager wifi = (WifiManager) detail.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi disabled, the toast comes at once, without advancing the clocks.
		shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_DISABLED);
		detail.findViewById(R.id.detail_ok).performClick();
		assertEquals(detail.getString(R.string.language129), ShadowToast.getTextOfLatestToast());
		// None of the refused attempts changed the robot's own password.
		assertEquals("888888", robot().password());
	}

	private AboutActivity about() {
		set.findViewById(R.id.device_about).performClick();
		AboutActivity about = next(set, AboutActivity.class);
		advance(100);
		return about;
	}

	@Test
	public void aboutOffersTheNewerFirmware() {
		settings();
		AboutActivity about = about();
		assertEquals("v1.0", text(about, R.id.about_text1));
		assertTrue(text(about, R.id.about_text2).endsWith("1.0"));
		assertEquals(View.VISIBLE, about.findViewById(R.id.about_ok).getVisibility());
		// The button shows a label followed by the newer version 1.1, while the robot reports 1.0.
		assertEquals(about.getString(R.string.language26) + "1.1", text(about, R.id.about_ok));
	}

	@Test
	public void theUpdateRunsToItsEndAndTheRobotReportsTheNewVersion() {
		settings();
		AboutActivity about = about();
		about.findViewById(R.id.about_ok).performClick();
		UpdateVersionActivity update = next(about, UpdateVersionActivity.class);
		update.findViewById(R.id.update_ok).performClick();
		// The update may take up to 40 s on the test clocks; it is over when the screen starts the
		// next activity.
		until(() -> shadowOf(update).peekNextStartedActivity() != null, 40000);
		assertEquals(update.getString(R.string.language45) + "100%", text(update, R.id.update_bar_text));
		returnTo(update, set);
		// The new version is stored in the config preferences under the robot's UID followed by
		// "version".
		assertEquals("1.1", set.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getString(ShadowIViewsClient.ON_LAN_UID + "version", null));

		AboutActivity again = about();
		assertTrue(text(again, R.id.about_text2).endsWith("1.1"));
		// With the robot on 1.1 nothing newer is offered, so the button is hidden.
		assertEquals(View.INVISIBLE, again.findViewById(R.id.about_ok).getVisibility());
	}
}
