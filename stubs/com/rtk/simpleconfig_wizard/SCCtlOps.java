/*
 * Stand-in for SCCtlOps of Realtek's SimpleConfig wizard, which no registry serves: the network
 * that the profile names, which WifiConfigActivity2 sets and reads.
 */
package com.rtk.simpleconfig_wizard;

public class SCCtlOps {
	public static String ConnectedSSID;
	public static String ConnectedPasswd;
	public static boolean IsOpenNetwork;

	public static void rtk_sc_control_reset() {
		ConnectedSSID = null;
		ConnectedPasswd = null;
		IsOpenNetwork = false;
	}
}
