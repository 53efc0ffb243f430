/*
 * Stand-in for the vendor's native client (libiViewsClient and the libraries it loads), which we
 * don't have: a Robolectric shadow of com.renvovio.iviewlib.iViewsClient over a small LAN of
 * Robot models. Replies reach the app's callback later, posted to the main looper, as from the
 * network.
 */
package robots;

import android.os.Handler;
import android.os.Looper;

import com.renvovio.iviewlib.iViewsClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@Implements(value = iViewsClient.class, isInAndroidSdk = false)
public class ShadowIViewsClient {
	public static final String ON_LAN_UID = "RBT0A1B2C3D4E5F60001";
	public static final String WAITING_UID = "RBT0A1B2C3D4E5F60002";
	public static final String SETUP_PIN = "87654321";

	// message types the app sends and reads
	private static final int CHECK_DEVICE = 5;
	private static final int SET_PARAMETERS = 7;
	private static final int GET_VERSION = 9;
	private static final int GET_UPDATE_DEVICE = 11;
	private static final int SET_DEVICE_TIME = 21;
	private static final int REQUEST_LOGIN = 23;
	private static final int REQUEST_MODIFY_PASSWORD = 25;
	private static final int REQUEST_LOGINOUT = 27;
	private static final int GET_TIMER_INFO = 100;
	private static final int SET_TIMER_INFO = 102;
	private static final int GET_STATUS = 104;
	private static final byte[] YES = "success".getBytes();
	private static final byte[] NO = "fail".getBytes();

	private static final List<Robot> robots = new ArrayList<Robot>();
	private static iViewsClient.iViewsClientCallback lan;
	private static boolean configMode;

	static {
		fresh();
	}

	/** The world at start: one robot on the LAN, one waiting for Wi-Fi setup. */
	public static synchronized void fresh() {
		robots.clear();
		lan = null;
		configMode = false;
		Robot robot = new Robot(ON_LAN_UID, "888888", "1.0", "1.1");
		robot.onLan = true;
		robots.add(robot);
		robot = new Robot(WAITING_UID, "888888", "1.0", "1.0");
		robot.setupPin = SETUP_PIN;
		robots.add(robot);
	}

	public static synchronized Robot robot(String uid) {
		for (Robot robot : robots) {
			if (robot.uid.equals(uid)) {
				return robot;
			}
		}
		return null;
	}

	/** True once the app has called initLib and hears the LAN. */
	public static synchronized boolean listening() {
		return lan != null;
	}

	/** A SimpleConfig profile sent over the air reaches every robot. */
	public static synchronized void air(byte[] profile) {
		for (Robot robot : robots) {
			robot.hear(profile, configMode);
		}
	}

	static void post(final iViewsClient.iViewsClientCallback callback, final String uid, final int type,
			final byte[] payload) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.callback(uid, type, 0, payload, payload.length);
			}
		});
	}

	private static Robot reachable(String uid) {
		Robot robot = robot(uid);
		return robot != null && robot.onLan ? robot : null;
	}

	@Implementation
	protected static synchronized int initLib(String serverinfo, String serverport,
			iViewsClient.iViewsClientCallback callback) {
		lan = callback;
		return 0;
	}

	@Implementation
	protected static synchronized int connectDevice(String uid, iViewsClient.iViewsClientCallback callback) {
		Robot robot = reachable(uid);
		if (robot == null) {
			return -1;
		}
		robot.session = callback;
		return 0;
	}

	@Implementation
	protected static synchronized int exitDevice(String uid) {
		Robot robot = robot(uid);
		if (robot != null) {
			robot.session = null;
			robot.loggedIn = false;
		}
		return 0;
	}

	@Implementation
	protected static synchronized int searchDevices() {
		for (Robot robot : robots) {
			if (robot.onLan) {
				post(lan, robot.uid, 6, robot.uid.getBytes());
			}
			if (robot.announce) {
				robot.announce = false;
				post(lan, robot.uid, 901, robot.uid.getBytes());
			}
		}
		return 0;
	}

	@Implementation
	protected static synchronized int sendData(String uid, byte[] data, int length) {
		if (length == -1000 || length == -1001) {
			configMode = length == -1000;
			return 0;
		}
		Robot robot = reachable(uid);
		if (robot == null || !robot.loggedIn) {
			return -1;
		}
		robot.apply(data);
		post(robot.session, uid, 1, robot.statusBytes());
		return 0;
	}

	@Implementation
	protected static synchronized int sendDataEx(int msgType, int msgSize, String uid, byte[] data, int length) {
		Robot robot = reachable(uid);
		if (robot == null) {
			return -1;
		}
		// a robot answers on its session, else on the LAN
		iViewsClient.iViewsClientCallback to = robot.session != null ? robot.session : lan;
		String text = new String(data, 0, length, StandardCharsets.UTF_8);
		switch (msgType) {
		case CHECK_DEVICE:
			post(lan, uid, iViewsClient.DEVICE_ONLINE, uid.getBytes());
			break;
		case REQUEST_LOGIN:
			if (robot.session == null) {
				return -1;
			}
			robot.loggedIn = text.equals(robot.password);
			post(to, uid, iViewsClient.RESPONSE_LOGIN, robot.loggedIn ? YES : NO);
			break;
		case REQUEST_MODIFY_PASSWORD:
			if (robot.loggedIn) {
				robot.password = text;
			}
			post(to, uid, iViewsClient.RESPONSE_MODIFY_PASSWORD, robot.loggedIn ? YES : NO);
			break;
		case REQUEST_LOGINOUT:
			robot.loggedIn = false;
			break;
		case SET_DEVICE_TIME:
			robot.clock = text;
			break;
		case GET_VERSION:
			post(to, uid, iViewsClient.GET_VERSION_RESPONSE,
					(robot.installed + "/" + robot.available).getBytes());
			break;
		case GET_UPDATE_DEVICE:
			robot.installed = robot.available;
			post(to, uid, iViewsClient.GET_UPDATE_DEVICE_RESPONSE, YES);
			break;
		case SET_PARAMETERS:
			if (msgSize == GET_STATUS) {
				post(to, uid, 1, robot.statusBytes());
			} else if (msgSize == GET_TIMER_INFO) {
				post(to, uid, iViewsClient.GET_TIMER_INFO_RESPONSE, robot.timers.getBytes());
			} else if (msgSize == SET_TIMER_INFO) {
				robot.timers = text;
			}
			break;
		default:
			break;
		}
		return 0;
	}
}
