/*
 * Tests what the main and add screens do with robots on and off the Wi-Fi LAN that
 * ShadowIViewsClient serves. It checks that a saved robot missing from the LAN turns grey. It
 * checks that a robot found by the search can be confirmed and saved once but is refused the
 * second time. It checks that the three-step Wi-Fi setup brings the waiting robot onto the LAN and
 * saves it. With Wi-Fi disabled, the setup shows an error dialog and starts nothing.
 */
package com.renvovio.qq6w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovio.haier.R;
import com.renvovio.qq6w.activity.AddDeviceActivity;
import com.renvovio.qq6w.activity.EnterDeviceActivity2;
import com.renvovio.qq6w.activity.MainActivity;
import com.renvovio.qq6w.activity.WifiConfigActivity1;
import com.renvovio.qq6w.activity.WifiConfigActivity2;
import com.renvovio.qq6w.activity.WifiConfigActivity3;
import com.renvovio.qq6w.dbutil.DeviceDao;
import com.renvovio.qq6w.vo.DeviceVo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.List;

import robots.ShadowIViewsClient;

/** Offline marks, robots found on the Wi-Fi, and a new robot put on it. */
public class RobotsOnWifiTest extends AppTest {
	/**
	 * A 20-character UID whose robot the test expects never to answer on the LAN.
	 */
	private static final String GONE_UID = "GONE0000000000000003";

	private static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	private static int color(MainActivity main, int i) {
		return ((TextView) row(main, i).findViewById(R.id.main_item)).getCurrentTextColor();
	}

	private static ListView found(AddDeviceActivity add) {
		return add.findViewById(R.id.fund_device);
	}

	@Test
	public void rowsOfRobotsOffTheLanShowOffline() {
		save("Kitchen", ShadowIViewsClient.ON_LAN_UID, "888888");
		save("Cellar", GONE_UID, "888888");
		MainActivity main = main();
		int offline = main.getColor(R.color.ColorHint);

		// The offline mark depends on a LAN check, so the test waits up to 6 s for the second
		// row's colour; the first robot, which answers, stays black.
		until(() -> color(main, 1) == offline, 6000);
		assertEquals(main.getColor(R.color.ColorBlack), color(main, 0));
	}

	@Test
	public void aRobotFoundOnTheWifiIsPickedAndSaved() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.add_button).performClick();
		AddDeviceActivity add = next(main, AddDeviceActivity.class);
		// The search finds exactly the one robot on the LAN.
		until(() -> found(add).getAdapter().getCount() == 1, 2000);

		// Refreshing empties the list at once, before the new search fills it again.
		add.findViewById(R.id.flush_button).performClick();
		assertEquals(0, found(add).getAdapter().getCount());
		until(() -> found(add).getAdapter().getCount() == 1, 2000);
		shadowOf(found(add)).populateItems();
		assertEquals(ShadowIViewsClient.ON_LAN_UID,
				((TextView) found(add).getChildAt(0).findViewById(R.id.fund_item_text)).getText().toString());

		// Picking the found robot opens the confirm screen with its UID filled in; confirming
		// saves it and brings back the main screen with one row.
		shadowOf(found(add)).performItemClick(0);
		EnterDeviceActivity2 confirm = next(add, EnterDeviceActivity2.class);
		assertEquals(ShadowIViewsClient.ON_LAN_UID, ((EditText) confirm.findViewById(R.id.edit_uid)).getText().toString());
		confirm.findViewById(R.id.ok_text).performClick();
		returnTo(confirm, main);
		assertEquals(1, ((ListView) main.findViewById(R.id.main_list)).getAdapter().getCount());

		main.findViewById(R.id.add_button).performClick();
		AddDeviceActivity again = next(main, AddDeviceActivity.class);
		until(() -> found(again).getAdapter().getCount() == 1, 2000);
		// Picking a robot that is already saved only gives a toast and opens nothing.
		shadowOf(found(again)).performItemClick(0);
		assertEquals(main.getString(R.string.language116), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void wifiSetupPutsTheWaitingRobotOnTheLanAndSavesIt() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home");
		shadowOf(info).setMacAddress("02:00:00:00:00:01");
		shadowOf(wifi()).setConnectionInfo(info);
		MainActivity main = main();
		main.findViewById(R.id.add_button).performClick();
		AddDeviceActivity add = next(main, AddDeviceActivity.class);
		add.findViewById(R.id.config_wifi).performClick();
		WifiConfigActivity1 step1 = next(add, WifiConfigActivity1.class);
		step1.findViewById(R.id.config1_next).performClick();
		WifiConfigActivity2 step2 = next(step1, WifiConfigActivity2.class);

		((EditText) step2.findViewById(R.id.config2_edittext)).setText("home-secret");
		step2.findViewById(R.id.config2_next).performClick();
		// The first attempt runs for 500 ms and is cancelled while the connection still has no IP
		// address.
		advance(500);
		step2.findViewById(R.id.config2_cancel).performClick();
		// With an IP address set, the second attempt goes through and step 2 finishes itself
		// within 8 s.
		shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }));
		step2.findViewById(R.id.config2_next).performClick();
		until(step2::isFinishing, 8000);
		WifiConfigActivity3 step3 = next(step2, WifiConfigActivity3.class);
		step3.findViewById(R.id.config3_button).performClick();
		// The last step brings back the existing main screen, which by then lists the new robot.
		returnTo(step3, main);

		// The waiting robot is now on the LAN and is the only saved row.
		assertTrue(ShadowIViewsClient.robot(ShadowIViewsClient.WAITING_UID).onLan());
		List<DeviceVo> saved = new DeviceDao(main).findAll();
		assertEquals(1, saved.size());
		assertEquals(ShadowIViewsClient.WAITING_UID, saved.get(0).getUid());
		assertEquals(1, ((ListView) main.findViewById(R.id.main_list)).getAdapter().getCount());
	}

	@Test
	public void wifiOffShowsTheErrorAndStartsNoSetup() {
		shadowOf(wifi()).setWifiState(WifiManager.WIFI_STATE_DISABLED);
		MainActivity main = main();
		main.findViewById(R.id.add_button).performClick();
		AddDeviceActivity add = next(main, AddDeviceActivity.class);

		add.findViewById(R.id.config_wifi).performClick();
		// With Wi-Fi off, tapping Wi-Fi setup shows an alert dialog and starts no screen, and the
		// waiting robot stays off the LAN.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(add).getNextStartedActivity());
		assertFalse(ShadowIViewsClient.robot(ShadowIViewsClient.WAITING_UID).onLan());
	}
}
