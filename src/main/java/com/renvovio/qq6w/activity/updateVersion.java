/*
 * Single-method callback that receives a result string.
 */
package com.renvovio.qq6w.activity;

interface updateVersion {
	public void version(String result);
}
