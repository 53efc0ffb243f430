/*
 * Callbacks for password change, login password check and local-connection results.
 */
package com.renvovio.qq6w.activity;

interface UpdatePassActivity {
	void editPass(boolean isOK);//修改设备密码
	void loginPass(boolean isOK);//判断登录密码是否正确
	void isLocal(boolean isLocal);
}
