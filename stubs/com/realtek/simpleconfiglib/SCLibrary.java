/*
 * Stand-in for Realtek's SimpleConfig library, which no registry serves: the members that
 * WifiConfigActivity2 calls. It reads the phone's Wi-Fi from its WifiManager, builds the profile
 * and sends it over the air of the robots stand-in (robots.ShadowIViewsClient) until it is
 * stopped or ProfileSendTimeMillis has passed, then posts -1 to TreadMsgHandler.
 */
package com.realtek.simpleconfiglib;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;

import robots.Robot;
import robots.ShadowIViewsClient;

import java.nio.charset.StandardCharsets;

public class SCLibrary {
	public static int ProfileSendTimeMillis;
	public static int ProfileSendTimeIntervalMs;
	public static int PacketSendTimeIntervalMs;
	public static int EachPacketSendCounts;

	public Handler TreadMsgHandler;

	private WifiManager wifiManager;
	private String defaultPin;
	private String pin;
	private String ssid;
	private String password;
	private int ip;
	private byte[] profile;
	private volatile boolean sending;

	public void rtk_sc_init() {
		rtk_sc_reset();
	}

	public void WifiInit(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public int WifiGetIpInt() {
		return wifiManager.getConnectionInfo().getIpAddress();
	}

	public String WifiGetMacStr() {
		return wifiManager.getConnectionInfo().getMacAddress();
	}

	public void rtk_sc_reset() {
		defaultPin = null;
		pin = null;
		ssid = null;
		password = "";
		ip = 0;
		profile = null;
	}

	public void rtk_sc_set_default_pin(String pin) {
		defaultPin = pin;
	}

	public void rtk_sc_set_pin(String pin) {
		this.pin = pin;
	}

	public void rtk_sc_set_ssid(String ssid) {
		this.ssid = ssid;
	}

	public void rtk_sc_set_password(String password) {
		this.password = password;
	}

	public void rtk_sc_set_ip(int ip) {
		this.ip = ip;
	}

	/** A 4-byte tag keyed by the PIN, then "ssid\npassword\nip". */
	public void rtk_sc_build_profile() {
		byte[] payload = (ssid + "\n" + password + "\n" + ip).getBytes(StandardCharsets.UTF_8);
		byte[] tag = Robot.tag(pin != null && pin.length() > 0 ? pin : defaultPin, payload);
		profile = new byte[tag.length + payload.length];
		System.arraycopy(tag, 0, profile, 0, tag.length);
		System.arraycopy(payload, 0, profile, tag.length, payload.length);
	}

	public void rtk_sc_start() {
		sending = true;
		final byte[] sent = profile;
		new Thread() {
			@Override
			public void run() {
				long end = System.currentTimeMillis() + ProfileSendTimeMillis;
				while (sending && System.currentTimeMillis() < end) {
					ShadowIViewsClient.air(sent);
					try {
						sleep(Math.max(1, ProfileSendTimeIntervalMs));
					} catch (InterruptedException e) {
						break;
					}
				}
				sending = false;
				if (TreadMsgHandler != null) {
					TreadMsgHandler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	public void rtk_sc_stop() {
		sending = false;
	}

	public void rtk_sc_exit() {
		rtk_sc_stop();
	}
}
