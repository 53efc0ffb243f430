package com.renvovio.qq6w.activity;

/**
 * This interface is used to get the time。
 */
interface GetTime {
	 //get the time
     void getTime(String str);
     //Error connection
     void connectionError();
}
