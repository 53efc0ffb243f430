/*
 * Stand-in for a robot cleaner behind the vendor's native client: its UID, password, place on the
 * phone's LAN, firmware, clock, timers and state. ShadowIViewsClient talks to it; tests change it
 * only through the calls below.
 */
package robots;

import com.renvovio.iviewlib.iViewsClient;
import com.renvovio.qq6w.dbutil.DataContainer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class Robot {
	// what the six mode commands set as the mode code, in grid order: the control screen swaps
	// codes 1 and 2 while the robot works, so automatic cleaning reports 2
	private static final byte[][] MODES = { DataContainer.MODE_AUTOCLEANLING, DataContainer.MODE_FIXEDSCREW,
			DataContainer.MODE_BOWCLEAN, DataContainer.MODE_POLYGOY, DataContainer.MODE_BORDERCLEANL,
			DataContainer.MODE_CHARGEBACK };
	private static final int[] MODE_CODES = { 2, 1, 3, 4, 5, 6 };
	private static final byte[][] DIRECTIONS = { DataContainer.ONOFF_DIRECTTION_FOR,
			DataContainer.ONOFF_DIRECTTION_BAC, DataContainer.ONOFF_DIRECTTION_LEF,
			DataContainer.ONOFF_DIRECTTION_RIG };

	public final String uid;
	String password;
	boolean onLan;
	// the PIN while the robot waits for Wi-Fi setup, else null
	String setupPin;
	boolean announce;
	String installed;
	String available;
	String clock = "";
	String timers = "00000000-0-0000-0000/00000000-0-0000-0000/00000000-0-0000-0000/00000000-0-0000-0000/";
	iViewsClient.iViewsClientCallback session;
	boolean loggedIn;

	// status bits
	boolean switchOn = true;
	boolean mute;
	int status;
	int area;
	boolean collision;
	int mode;
	int direction;

	Robot(String uid, String password, String installed, String available) {
		this.uid = uid;
		this.password = password;
		this.installed = installed;
		this.available = available;
	}

	public String password() {
		return password;
	}

	public boolean onLan() {
		return onLan;
	}

	public boolean hasSession() {
		return session != null;
	}

	public String clock() {
		return clock;
	}

	public String timers() {
		return timers;
	}

	/** The timer slots the robot keeps, as the app sends them. */
	public void setTimers(String timers) {
		synchronized (ShadowIViewsClient.class) {
			this.timers = timers;
		}
	}

	public int mode() {
		return mode;
	}

	public int direction() {
		return direction;
	}

	/** The robot drops off the LAN; an open session hears 1006 and ends. */
	public void leaveLan() {
		synchronized (ShadowIViewsClient.class) {
			onLan = false;
			if (session != null) {
				ShadowIViewsClient.post(session, uid, iViewsClient.DEVICE_OFFLINE, uid.getBytes());
				session = null;
				loggedIn = false;
			}
		}
	}

	/** The robot's own state changes (an error code, charging, lifted); a logged-in phone hears it. */
	public void setStatus(int status, int code) {
		synchronized (ShadowIViewsClient.class) {
			this.status = status;
			this.mode = code;
			if (loggedIn) {
				ShadowIViewsClient.post(session, uid, 1, statusBytes());
			}
		}
	}

	void apply(byte[] command) {
		if (Arrays.equals(command, DataContainer.MODE_STANDBY) || Arrays.equals(command, DataContainer.ONOFF_STOP)
				|| Arrays.equals(command, DataContainer.ONOFF_CANCEL)) {
			work(0, 0, 0);
		} else if (Arrays.equals(command, DataContainer.ONOFF_START)) {
			work(1, mode == 0 ? MODE_CODES[0] : mode, 0);
		} else if (Arrays.equals(command, DataContainer.POWERMODE_STAND) || Arrays.equals(command, DataContainer.POWERMODE_MUTE)) {
			mute = command[2] == 1;
		} else if (Arrays.equals(command, DataContainer.ONOFFVU_ON) || Arrays.equals(command, DataContainer.ONOFFVU_OFF)) {
			switchOn = command[2] == 1;
		} else if (Arrays.equals(command, DataContainer.COLLISION) || Arrays.equals(command, DataContainer.NOCOLLISION)) {
			collision = command[2] == 1;
		} else if (Arrays.equals(command, DataContainer.CLEANINGAREA_120) || Arrays.equals(command, DataContainer.CLEANINGAREA_80)
				|| Arrays.equals(command, DataContainer.CLEANINGAREA_30)) {
			area = command[2];
		}
		for (int i = 0; i < MODES.length; i++) {
			if (Arrays.equals(command, MODES[i])) {
				work(1, MODE_CODES[i], 0);
			}
		}
		for (int i = 0; i < DIRECTIONS.length; i++) {
			if (Arrays.equals(command, DIRECTIONS[i])) {
				work(1, 0, i + 1);
			}
		}
	}

	private void work(int status, int mode, int direction) {
		this.status = status;
		this.mode = mode;
		this.direction = direction;
	}

	/** Header, length, the three state bytes and a check byte. */
	byte[] statusBytes() {
		byte[] b = new byte[6];
		b[0] = (byte) 0xAA;
		b[1] = 6;
		b[2] = (byte) ((switchOn ? 0x80 : 0) | (mute ? 0x40 : 0) | (status == 1 ? 0x10 : 0) | (status & 0x0f));
		b[3] = (byte) ((area << 6) | (collision ? 0x20 : 0) | (mode & 0x0f));
		b[4] = (byte) (direction << 5);
		b[5] = (byte) (b[0] + b[1] + b[2] + b[3] + b[4]);
		return b;
	}

	/**
	 * A SimpleConfig profile in the air: a 4-byte tag keyed by the PIN, then "ssid\npassword\nip".
	 * A robot waiting for setup takes it when the tag matches its own PIN, and joins the LAN.
	 */
	void hear(byte[] profile, boolean configMode) {
		if (setupPin == null || profile.length < 4) {
			return;
		}
		byte[] payload = Arrays.copyOfRange(profile, 4, profile.length);
		if (!Arrays.equals(Arrays.copyOf(profile, 4), tag(setupPin, payload))) {
			return;
		}
		setupPin = null;
		onLan = true;
		announce = configMode;
	}

	public static byte[] tag(String pin, byte[] payload) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(pin.getBytes(StandardCharsets.UTF_8));
			return Arrays.copyOf(digest.digest(payload), 4);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
