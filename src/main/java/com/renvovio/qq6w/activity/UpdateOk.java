/*
 * Callback reporting a finished update with an integer result.
 */
package com.renvovio.qq6w.activity;

interface UpdateOk {
	void updateOk(int i);
}
