/*
 * Callbacks for connection failure, device password change and update events.
 */
package com.renvovio.qq6w.activity;

interface UpdateActivity {
	void connectionError();//链接是失败
	void editPass(boolean isOK);//修改设备密码
	void update();
}
