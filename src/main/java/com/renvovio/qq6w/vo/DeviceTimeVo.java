package com.renvovio.qq6w.vo;

import java.util.ArrayList;

/**
 * One timer slot of a robot: switched on or off, the days it repeats on and its hour and minute.
 */
public class DeviceTimeVo {
	/**
	 * These are plain public fields. Nothing here checks ranges or keeps dates in step with nums.
	 */
	public String uid;
	public boolean isStart;
	// the label of the repeat days, as the timer list shows it
	public String dates;
	public int h;
	public int m;
	// the selected days, 0 to 6
	public ArrayList<Integer> nums;
}
