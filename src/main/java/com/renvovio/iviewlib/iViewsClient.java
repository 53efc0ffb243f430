/*
 * Loads the native libraries once, when the class is first used, and exposes static native calls
 * that start the client library, connect to or leave a device by uid, send data and search for
 * devices. Replies and server events come back through an iViewsClientCallback as a uid, a message
 * type, a size and a byte buffer. The int fields are the message type codes passed to sendDataEx
 * or received in callbacks. They fall into request/response pairs, a server status block from
 * 1000, a push block from 2000 and a user/event block from 3000.
 */
package com.renvovio.iviewlib;

public class iViewsClient {
	
	static
	{
		// Runs once per class load and before any native method here can be called; if a library
		// cannot be found, loadLibrary throws UnsatisfiedLinkError and the class fails to
		// initialise.
		System.loadLibrary("simpleconfiglib");
		System.loadLibrary("baseLib");
		System.loadLibrary("mp4v2");
		System.loadLibrary("iViewsClient");
		System.loadLibrary("GL2JNILib");
	}
	
	public native static int initLib(String serverinfo,String serverport, iViewsClientCallback callback);
	public native static int unInitLib();
	public native static int connectDevice(String uid, iViewsClientCallback callback);
	public native static int exitDevice(String uid);
	public native static int sendData( String sUid, byte[] onceSend, int length );
	/**
	 * msgType and msgSize travel with the payload; AboutActivity sends GET_VERSION with size 0, a
	 * 4-byte array and length 0, so no payload bytes are used.
	 */
	public native static int sendDataEx(int msgType, int msgSize, String sUid, byte[] onceSend, int length );
	public native static int searchDevices();
	public native static int initLibEx(String serverinfo,String serverport, iViewsClientCallback callback);
	/**
	 * Its parameters mirror sendDataEx, so a reply arrives as the uid it came from, its type code,
	 * its size and a buffer with its valid length.
	 */
	public interface iViewsClientCallback{
		void callback(String sUid, int msgType, int msgSize, byte[] recvBuff, int length);
	}
	
	/**
	 * Each response code is its request code plus one, for example GET_VERSION 9 and
	 * GET_VERSION_RESPONSE 10. Only the fields declared final are constant expressions, so only
	 * those can be used as case labels in a switch.
	 */
	static int DATA_DIRECTLY_TRANS = 0x1;
	static int DATA_DIRECTLY_TRANS_RESPONSE = 0x2;
	
	static int DATA_PUSH_MSG = 0x3;
	static int DATA_PUSH_MSG_RESPONSE	= 0x4;
	public static int CHECK_DEVICE = 0x5;
	static int CHECK_DEVICE_RESPONSE = 6;
	public static int SET_PARAMETERS = 0x7;
	static int SET_PARAMETERS_RESPONSE = 8;
	public static int GET_VERSION = 0x9;
	public static final int GET_VERSION_RESPONSE = 10;
	public static int GET_UPDATE_DEVICE = 11;
	public static final int GET_UPDATE_DEVICE_RESPONSE = 12;
	static int SET_GOTO_FIRST_FIRMWARE = 13;
	static int SET_GOTO_FIRST_FIRMWARE_RESPONSE = 14;
	static int REQUEST_PUSH_MSG = 15;
	static int REQUEST_PUSH_MSG_RESPONSE = 16;	
	static int REV_PUSH_MSG = 17;
	static int REV_PUSH_MSG_RESPONSE = 18;
	
	public static int GET_DEVICE_TIME = 19;
	static int GET_DEVICE_TIME_RESPONSE = 20;
	public static int SET_DEVICE_TIME = 21;
	public static int SET_DEVICE_TIME_RESPONSE = 22;
	
	public static int REQUEST_LOGIN = 23;
	public static final int RESPONSE_LOGIN = 24;
	public static int REQUEST_MODIFY_PASSWORD = 25;
	public static final int RESPONSE_MODIFY_PASSWORD = 26;
	public static int REQUEST_LOGINOUT = 27;
	static int RESPONSE_LOGINOUT = 28;
	
	//Server msg
	static int ONLINE = 1000;
	static int OFFLINE = 1001;
	static int SERVER_ERROR = 1002;
	static int UID_IS_NOT_LOCAL = 1003;
	static int SEARCH_ONE_DEVECE = 1004;
	public static final int DEVICE_ONLINE = 1005;
	public static final int DEVICE_OFFLINE = 1006;
	
	//Push Msg
	static int MAP_DEVICE_PUSH = 2000;
	static int MAP_DEVICE_PUSH_RESPONSE = 2001;
	static int UNMAP_DEVICE_PUSH = 2002;
	static int UNMAP_DEVICE_PUSH_RESPONSE = 2003;
	static int SET_PUSH_CONTENT = 2004;
	static int SET_PUSH_CONTENT_RESPONSE = 2005;
	static int GET_PUSH_CONTENT = 2006;
	static int GET_PUSH_CONTENT_RESPONSE = 2007;
	
	static int GET_USER_LIST = 3000;
	static int GET_USER_LIST_RESPONSE = 3001;
	static int GET_EVENT_LIST = 3002;
	static int GET_EVENT_LIST_RESPONSE = 3003;
	static int DELETE_USER = 3004;
	static int DELETE_USER_RESPONSE = 3005;
	
	/**
	 * The codes from here on reuse numbers already assigned above (GET_RF_KEY_CNT is 1, like
	 * DATA_DIRECTLY_TRANS), so a type code alone does not tell which of these names it is.
	 */
	public static int GET_STATUS = 104;
	public static int GET_STATUS_RESPONSE = 105;
	static int GET_RF_KEY_CNT = 1;
	static int GET_RF_KEY_CNT_RESPONSE = 2;	
	static int DELETE_RF_KEY_INDEX = 3;
	static int DELETE_RF_KEY_INDEX_RESPONSE = 4;
	static int SET_RF_KEY_AUDIO = 5;
	static int SET_RF_KEY_AUDIO_RESPONSE = 6;
	static int GET_RF_KEY_AUDIOLIST = 7;
	static int GET_RF_KEY_AUDIOLIST_RESPONSE = 8;
	static int GET_VOLUME = 9;
	static int GET_VOLUME_RESPONSE = 10;
	static int SET_VOLUME = 11;
	static int SET_VOLUME_RESPONSE = 12;
	static int GET_DATE_TIME = 13;
	static int GET_DATE_TIME_RESPONSE = 14;	
	static int REQUEST_ADD_DEVICE = 15;
	static int REQUEST_ADD_DEVICE_RESPONSE = 16;
	/**
	 * The timer codes 100 to 103 sit just below GET_STATUS at 104 and keep the request plus one
	 * pairing.
	 */
	public static int GET_TIMER_INFO = 100;
	public static final int GET_TIMER_INFO_RESPONSE = 101;
	public static int SET_TIMER_INFO = 102;
	static int SET_TIMER_INFO_RESPONSE = 103;
}
