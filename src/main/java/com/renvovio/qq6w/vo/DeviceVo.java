package com.renvovio.qq6w.vo;

import java.io.Serializable;

/**
 * A saved robot: its name, password and 20-character UID, with the row id the store gave it.
 */
public class DeviceVo implements Serializable {
	/**
	 * A fixed serialVersionUID lets serialized instances read back across compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This stays 0 until setId; only findAll fills it from the row.
	 */
	private int id;
	private String name;
	private String password;
	private String uid;
	// true while the robot does not answer on the LAN
	public boolean isOffline;
	// true when the last search found the robot
	public boolean isSearched;

	/**
	 * Leaves every field null, 0 or false.
	 */
	public DeviceVo() {
	}

	public DeviceVo(String name, String password, String uid) {
		this.name = name;
		this.password = password;
		this.uid = uid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
