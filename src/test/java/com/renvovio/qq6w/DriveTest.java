/*
 * Tests logging in to a saved robot from the main list and driving it from the control screen,
 * against the robot that ShadowIViewsClient keeps on the LAN. Each screen test saves the robot,
 * logs in, then acts on either the screen or the robot. It then checks both sides: the robot's
 * mode, direction and session, and the texts and dialogs the screen shows. One test checks
 * DataContainer's status decoding on fixed bytes, with no screen at all.
 */
package com.renvovio.qq6w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.TextView;

import com.renvovio.haier.R;
import com.renvovio.qq6w.activity.MainActivity;
import com.renvovio.qq6w.activity.OperateActivity;
import com.renvovio.qq6w.dbutil.DataContainer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import robots.Robot;
import robots.ShadowIViewsClient;

/** Logging in to a robot and driving it. */
public class DriveTest extends AppTest {

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Reads a text from the newest dialog, failing first if that dialog is not showing.
	 */
	private static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private Robot robot() {
		return ShadowIViewsClient.robot(ShadowIViewsClient.ON_LAN_UID);
	}

	@Test
	public void theRightPasswordOpensTheControlScreen() {
		save("Kitchen", ShadowIViewsClient.ON_LAN_UID, "888888");
		OperateActivity operate = login(main(), 0);
		// The control screen's title field shows the name the robot was saved under.
		assertEquals("Kitchen", text(operate, R.id.time_text));
		assertTrue(robot().hasSession());
	}

	@Test
	public void aWrongPasswordOrNoAnswerIsReported() {
		save("Kitchen", ShadowIViewsClient.ON_LAN_UID, "123456");
		MainActivity main = main();
		row(main, 0).performClick();
		// A wrong password gets its answer within 1.5 s, and no session is opened.
		advance(1500);
		assertEquals(main.getString(R.string.language148), dialogText(R.id.pass_text));
		assertFalse(robot().hasSession());

		// For the second attempt, the robot leaves the LAN after the login request goes out; after
		// 10.5 s the no-answer text shows and no control screen has been started.
		advance(2000);
		row(main, 0).performClick();
		advance(200);
		robot().leaveLan();
		advance(10500);
		assertEquals(main.getString(R.string.language119), dialogText(R.id.pass_text));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aModeAndADirectionReachTheRobotAndComeBackShown() {
		save("Kitchen", ShadowIViewsClient.ON_LAN_UID, "888888");
		OperateActivity operate = login(main(), 0);
		GridView grid = operate.findViewById(R.id.operate_gridview);

		// Grid position 2 is the third mode, which the robot then reports as mode 3.
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.grid_item_image).performClick();
		// 700 ms lets the command reach the robot and its status report come back to update the
		// texts.
		advance(700);
		assertEquals(3, robot().mode());
		assertEquals(operate.getString(R.string.language57), text(operate, R.id.operate_model_text));
		assertEquals(operate.getString(R.string.language61), text(operate, R.id.operate_state_text));

		operate.findViewById(R.id.operate_go_1).performClick();
		advance(700);
		assertEquals(1, robot().direction());
		// After a direction is sent, the go button is dimmed to alpha 0.2.
		assertEquals(0.2f, operate.findViewById(R.id.operate_button_go).getAlpha(), 0);

		// Leaving the control screen finishes it and ends the robot's session.
		operate.findViewById(R.id.set_time_back).performClick();
		assertTrue(operate.isFinishing());
		assertFalse(robot().hasSession());
	}

	@Test
	public void statusBytesDecode() {
		// Bytes 2 to 4 are decoded; in the hex string they start at offsets 4, 6 and 8, two digits
		// per byte.
		byte[] status = { (byte) 0xAA, 6, (byte) 0xD4, (byte) 0x63, (byte) 0x80, 0 };
		String hex = DataContainer.bytesToHexString(status);
		assertEquals("aa06d4638000", hex);
		String b2 = DataContainer.convertHexToBinary(hex, 4);
		String b3 = DataContainer.convertHexToBinary(hex, 6);
		String b4 = DataContainer.convertHexToBinary(hex, 8);
		assertEquals("11010100", b2);
		assertEquals("01100011", b3);
		assertEquals("10000000", b4);
		assertEquals("1", DataContainer.getType(b2, 7, 1));
		assertEquals("1", DataContainer.getType(b2, 6, 1));
		assertEquals("1", DataContainer.getType(b2, 4, 1));
		// getType(b2, 3, 4) starts at index 7 - 3 = 4 and reads the last four digits, 0100, as 4.
		assertEquals("4", DataContainer.getType(b2, 3, 4));
		// Bits 7 and 6 of b3 are 01, read as 1; bits 3 down to 0 are 0011, read as 3.
		assertEquals("1", DataContainer.getType(b3, 7, 2));
		assertEquals("1", DataContainer.getType(b3, 5, 1));
		assertEquals("3", DataContainer.getType(b3, 3, 4));
		// Bits 7 to 5 of b4 are 100, read as 4.
		assertEquals("4", DataContainer.getType(b4, 7, 3));
	}

	@Test
	public void errorChargingAndHelpStatesAreShown() {
		save("Kitchen", ShadowIViewsClient.ON_LAN_UID, "888888");
		OperateActivity operate = login(main(), 0);

		// setStatus changes what the robot reports, and 100 ms is enough for the screen to show
		// it.
		robot().setStatus(2, 3);
		advance(100);
		assertEquals(operate.getString(R.string.language103), dialogText(R.id.error_text3));
		// The standby button in that dialog sends a command, after which the robot reports mode 0.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_device_standby).performClick();
		advance(700);
		assertEquals(0, robot().mode());

		robot().setStatus(4, 0);
		advance(100);
		assertEquals(operate.getString(R.string.language125), text(operate, R.id.operate_state_text));
		// In this state, tapping mute gives a toast.
		operate.findViewById(R.id.operate_mute).performClick();
		assertEquals(operate.getString(R.string.language101), ShadowToast.getTextOfLatestToast());
		// The off button still sends a command here; the robot then reports mode 2.
		operate.findViewById(R.id.operate_off).performClick();
		advance(700);
		assertEquals(2, robot().mode());

		robot().setStatus(5, 0);
		advance(100);
		assertEquals(operate.getString(R.string.language111), dialogText(R.id.prompt_text3));
	}

	@Test
	public void anErrorDuringRepeatedPromptsIsShownAndEveryDialogCloses() {
		save("Kitchen", ShadowIViewsClient.ON_LAN_UID, "888888");
		OperateActivity operate = login(main(), 0);

		// The same state is reported twice and then another follows; the newest dialog carries the
		// last text, and one tap on its button must leave every dialog shown so far closed.
		robot().setStatus(5, 0);
		advance(100);
		robot().setStatus(5, 0);
		advance(100);
		robot().setStatus(2, 3);
		advance(100);
		assertEquals(operate.getString(R.string.language103), dialogText(R.id.prompt_text3));
		ShadowDialog.getLatestDialog().findViewById(R.id.prompt_button).performClick();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void aLostRobotClosesTheControlScreen() {
		save("Kitchen", ShadowIViewsClient.ON_LAN_UID, "888888");
		OperateActivity operate = login(main(), 0);

		// Losing the robot mid-session brings up a prompt whose button finishes the control
		// screen.
		robot().leaveLan();
		advance(100);
		assertEquals(operate.getString(R.string.language110), dialogText(R.id.prompt_text3));
		ShadowDialog.getLatestDialog().findViewById(R.id.prompt_button).performClick();
		assertTrue(operate.isFinishing());
	}
}
