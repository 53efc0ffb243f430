/*
 * Stand-in for FileOps of Realtek's SimpleConfig wizard, which no registry serves: WifiConfigActivity2
 * only hands it the key (the phone's MAC) for the access-point file it keeps.
 */
package com.rtk.simpleconfig_wizard;

public class FileOps {
	private String key;

	public void SetKey(String key) {
		this.key = key;
	}
}
