/*
 * Collects the password for the phone's current Wi-Fi network, saves it per SSID in the "config"
 * preferences, and has SCLibrary send the SSID, password and phone IP so a nearby device can join.
 * Next starts three things: ConnThread, which runs Configure_action's send loop; a Timer that
 * searches for devices every second and posts 110; and a runnable that posts 103 once
 * configTimeout has passed. A 110 that finds a reported UID stores the device if it is new, sets
 * TimesupFlag_cfg to end the send loop and queues 103. A 103 waits until the worker clears
 * isConfiguring, then opens WifiConfigActivity3 or shows an error dialog. The volatile flags
 * TimesupFlag_cfg and isConfiguring are shared between the main thread, the library's message
 * handler and the worker.
 */
package com.renvovio.qq6w.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovio.haier.R;
import com.renvovio.iviewlib.iViewsClient;
import com.renvovio.qq6w.dbutil.DeviceDao;
import com.renvovio.qq6w.vo.DeviceVo;
import com.realtek.simpleconfiglib.SCLibrary;
import com.rtk.simpleconfig_wizard.FileOps;
import com.rtk.simpleconfig_wizard.SCCtlOps;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 连接特定路由时设备界面
 */
public class WifiConfigActivity2 extends Activity {
	static {
		System.loadLibrary("simpleconfiglib"); // 智能配置lib库
	}
	private WifiManager wifiManager; 
	private WifiInfo wifiInfo;
	/**
	 * Shown to the user and used as the preference key; any quotes around it stay in the key and
	 * are removed only for the library in Configure_action.
	 */
	private String wifiName;// 手机连接wifi ssid
	private String password = "";// 手机wifi连接密码
	private ConnThread connThread;// 连接线程
	private TextView textView1, textView2;
	private Button cancelButton, nextButton;
	private LinearLayout layout;
	private ImageButton imageButton;
	private EditText editText;
	SharedPreferences sharedPreferences;
	private String wifiNameSaved, wifiPass;
	private boolean isPasswordHidden = true;
	private int status = 0;
	/**
	 * In milliseconds, so 120000 is two minutes; it is both the UI's timeout delay and the
	 * send-loop limit in Configure_action.
	 */
	private static final int configTimeout = 120000;
	/**
	 * Static, so it is created once and shared by every instance of this screen; onCreate gives it
	 * a new key each time.
	 */
	private static FileOps fileOps = null;

	private Timer timer;
	private Runnable runnable;
	AlertDialog dialog;
	private static final String pwfileName = "preAPInfoFile";
	/** 智能配置对象 **/
	private static SCLibrary SCLib = null;
	/**
	 * Runs on the main thread: 110 checks the search result, 103 decides the outcome, and 104
	 * dismisses the error dialog.
	 */
	Handler configHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 103) {
				if (isConfiguring) {
					// Polls every 100 ms, so the outcome is judged only after the worker has left
					// its send loop.
					configHandler.sendEmptyMessageDelayed(103, 100);
				} else {
					// Once onDestroy has set isDestroyed, a pending 103 does nothing, so no dialog or
					// activity start happens on a destroyed activity.
					if (isDestroyed) {

					} else {
						// Stops the once-a-second device search from posting more 110 messages.
						timer.cancel();

						if (isSearchedUID == true) {
							Log.e("Config2",
									"Config  successful------------------------------------------------------");
							layout.setVisibility(View.INVISIBLE);
							// Reset here so a later run on the same screen does not inherit this
							// success.
							isSearchedUID = false;
							startActivity(new Intent(WifiConfigActivity2.this,
									WifiConfigActivity3.class));
							finish();
						} else {
							Log.e("Config2",
									"Config  fail------------------------------------------------------");
							LayoutInflater inflaterDl = LayoutInflater
									.from(WifiConfigActivity2.this);
							View dialogView = inflaterDl.inflate(
									R.layout.dialog_password_error, null);
							TextView tvConfirm = dialogView.findViewById(R.id.tv_confirm);
							AlertDialog.Builder builder = new AlertDialog.Builder(
									WifiConfigActivity2.this)
									.setCancelable(false);
							dialog = builder.create();
							dialog.show();
							dialog.setContentView(dialogView);
							tvConfirm.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							layout.setVisibility(View.INVISIBLE);
						}
					}
				}
			} else if (msg.what == 104) {
				dialog.dismiss();
			} else if (msg.what == 110) {

				if (!MainActivity.searchedUID.equals("")) {
					// The worker reads this flag in both wait loops, so sending stops within about
					// 100 ms of a device being found.
					TimesupFlag_cfg = true;

					DeviceVo dev = new DeviceVo(
							getString(R.string.language132), "888888",
							MainActivity.searchedUID);
					DeviceDao dao = new DeviceDao(WifiConfigActivity2.this);
					List<DeviceVo> mlist = dao.findAll();
					// Linear scan by UID; the device is added only when no saved entry has the
					// same UID, so repeated finds never duplicate it.
					boolean isHave = false;
					if (mlist.size() > 0) {
						for (int i = 0; i < mlist.size() && !isHave; i++) {
							if (MainActivity.searchedUID.equals(mlist.get(i)
									.getUid())) {
								isHave = true;
							}
						}
					}

					if (!isHave) {
						dao.addDevice(dev);
						MainActivity.isDListChanged = true;
					}
					isSearchedUID = true;
					if (timer != null) {
						timer.cancel();
						cancelButton.setText(R.string.language31);
					}

					// The resulting 103 keeps re-posting itself until isConfiguring is false.
					configHandler.sendEmptyMessageDelayed(103, 100);

					// Cleared so the next timer tick does not add the device again or start
					// another 103 chain.
					MainActivity.searchedUID = "";

				}
			}
		}

	};

	public List<DeviceVo> listW;
	public List<DeviceVo> dList;
	private int num = 0;
	private boolean isStarted = false;
	/**
	 * Volatile because ConnThread, the library's message handler and onDestroy write it while the
	 * main-thread handler reads it.
	 */
	private volatile boolean isConfiguring = false;
	/**
	 * Set by a successful 110 and read by 103 to choose between the success screen and the error
	 * dialog.
	 */
	private boolean isSearchedUID = false;
	private boolean WifiConnected = false;
	private boolean isDestroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_config2);
		// The library object is static and reused, but it is initialised again and given this
		// activity's handler on each onCreate.
		if (SCLib == null) {
			SCLib = new SCLibrary();
		}
		if (fileOps == null) {
			fileOps = new FileOps();
		}
		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
		wifiName = wifiInfo.getSSID();
		System.out.println(wifiInfo);
		textView1 = findViewById(R.id.config2_text1);
		textView2 = findViewById(R.id.config2_text2);
		cancelButton = findViewById(R.id.config2_cancel);
		nextButton = findViewById(R.id.config2_next);
		layout = findViewById(R.id.config2_layout);
		editText = findViewById(R.id.config2_edittext);
		imageButton = findViewById(R.id.config2_right);
		layout.setVisibility(View.INVISIBLE);
		textView2.setText(wifiName);
		// Each SSID has two keys: the SSID stores itself, and the SSID plus "pass" stores the
		// password. For "\"Home\"" the keys are "\"Home\"" and "\"Home\"pass". The check below
		// passes only when a password was saved for this network.
		sharedPreferences = getSharedPreferences("config", Activity.MODE_PRIVATE);
		wifiNameSaved = sharedPreferences.getString(wifiName, "");
		wifiPass = sharedPreferences.getString(wifiName + "pass", "");
		if (wifiName.equals(wifiNameSaved)) {
			editText.setText(wifiPass);
		}
		// MsgHandler is installed here, before any run starts, so library messages sent during
		// Configure_action reach it.
		SCLib.rtk_sc_init();
		SCLib.TreadMsgHandler = new MsgHandler();
		SCLib.WifiInit(this);

		fileOps.SetKey(SCLib.WifiGetMacStr());
		SCCtlOps.rtk_sc_control_reset();

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isStarted and isConfiguring together block a second start while a run or its result
				// check is still pending.
				if (!isStarted && !isConfiguring) {

					// The cancel button's text is set to language29 here, and the cancel handler
					// compares against that text to choose between stopping and leaving.
					isStarted = true;
					cancelButton.setText(R.string.language29);
					nextButton.setClickable(false);
					nextButton.setBackgroundResource(R.drawable.ok_onclick);
					// Read here, on the main thread, before the worker starts; Configure_action
					// uses this value.
					wifiPass = editText.getText().toString().trim();
					textView1.setText(R.string.language34);
					layout.setVisibility(View.VISIBLE);
					if (connThread != null) {
						connThread = null;
					}
					// commit writes synchronously, so the pair is stored before sending begins.
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString(wifiName, wifiName);
					editor.putString(wifiName + "pass", wifiPass);
					editor.commit();
					
					if(!isConfiguring)
					{
						isConfiguring = true;
						connThread = new ConnThread();
						connThread.start();
						// First run after 2000 ms, then every 1000 ms (at 2 s, 3 s, 4 s and so
						// on). Each run is on the timer's own thread, so it only posts 110 and
						// leaves UI work to configHandler.
						timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								
								iViewsClient.searchDevices();
								
								Log.d("WifiConfigActivity2", "timer_run:++++++++++ ");
								configHandler.sendEmptyMessage(110);
							}
						}, 2000, 1000);
						// 配置超时后检查结果
						runnable = new Runnable() {
							@Override
							public void run() {
								// Runs on the main thread through postDelayed. It unlocks Next,
								// but the 103 it posts still waits for the worker to finish.
								isStarted = false;
								configHandler.sendEmptyMessage(103);
								cancelButton.setText(R.string.language31);
								nextButton.setClickable(true);
								nextButton
										.setBackgroundResource(R.drawable.ok_button);
							}
						};

						// SCLIBTIMEOUT is configTimeout too, so the UI gives up around when the
						// sending loop ends.
						configHandler.postDelayed(runnable, configTimeout);
					}

				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Set before the branch, so a running send loop ends whether the user stops the
				// run or leaves the screen.
				TimesupFlag_cfg = true;
				
				if (cancelButton.getText().toString().equals(getResources().getString(R.string.language29))) {
					nextButton.setClickable(true);
					nextButton.setBackgroundResource(R.drawable.ok_button);
					isStarted = false;
					// Removing the timeout runnable means this run posts no 103 of its own later.
					configHandler.removeCallbacks(runnable);
					layout.setVisibility(View.INVISIBLE);
					textView1.setText(R.string.language32);
					if(connThread != null)
					{
						SCLib.rtk_sc_stop();
					}
					if(timer!=null)
					{
						timer.cancel();
						cancelButton.setText(R.string.language31);
					}
				} else {
					finish();
				}
				
			}
		});
		// 显示密码
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPasswordHidden) {
					editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					imageButton.setBackgroundResource(R.drawable.eyes);
					isPasswordHidden=false;
				} else {
					editText.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					imageButton.setBackgroundResource(R.drawable.config2_right);
					isPasswordHidden=true;
				}
				// Puts the cursor back at the end of the text after the input type changes.
				Editable editable = editText.getText();
				Selection.setSelection(editable, editable.length());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The screen stays on only while this screen is in the foreground; onPause clears the
		// flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The null checks skip this if onCreate did not finish. The SSID is read again because the
		// network may have changed, and the field is overwritten with that network's stored
		// password, or an empty one if none is stored.
		if (wifiInfo != null && textView2 != null && sharedPreferences != null) {
			wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
			wifiInfo = wifiManager.getConnectionInfo();
			wifiName = wifiInfo.getSSID();
			wifiPass = sharedPreferences.getString(wifiName + "pass", "");
			textView2.setText(wifiName);
			editText.setText(wifiPass);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Both flags end the worker's loops and stop any 103 chain from re-posting.
		isConfiguring = false;
		TimesupFlag_cfg =true;
		
		// isDestroyed stops any 103 message still queued from acting after destruction.
		isDestroyed = true;
		SCLib.rtk_sc_exit();
		if (timer != null) {
			timer.cancel();
		}
		connThread = null;
		System.gc();
	}
	/**
	 * Receives messages from SCLibrary. Only -1 and 0 change state: -1 ends the send loop and
	 * clears isConfiguring, while 0 stops the library and ends the loop. Every other code is only
	 * logged. It is created in onCreate, so it is bound to the main looper.
	 */
	private class MsgHandler extends Handler {

		public MsgHandler() {

		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -2:
				Log.e("WifiConfigActivity2",
						"Configure_thread MsgHandler  ~DiscoverACK");
				break;
			case -1:
				System.out.println("0llllll");
				Log.e("WifiConfigActivity2",
						"Configure_thread MsgHandler  〜CfgSuccessACK");
				TimesupFlag_cfg = true;
				isConfiguring = false;
				break;
			case 0:
				System.out.println(1111);
				Log.e("out time", "ti15615656");
				
				SCLib.rtk_sc_stop();
				
				TimesupFlag_cfg = true;
				
				Log.e("WifiConfigActivity2",
						"Configure_thread MsgHandler  CfgSuccessACK");
				break;
			case 1:
				Log.e("WifiConfigActivity2",
						"Configure_thread MsgHandler  DiscoverACK");
				break;
			case 3:
				Log.e("WifiConfigActivity2",
						"Configure_thread MsgHandler  DelProfACK");
				break;
			case 4:
				Log.e("WifiConfigActivity2",
						"Configure_thread MsgHandler  RenameDevACK");
				break;
			}
		}

	}

	/**
	 * True means sending should stop. The main thread and MsgHandler write it, and the worker
	 * polls it every 100 ms.
	 */
	volatile boolean TimesupFlag_cfg = false;

	class ConnThread extends Thread {
		@Override
		public void run() {
			try {
				// Waits 100 ms before the run starts.
				sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Two sendData calls surround the run, with -1000 before it and -1001 after it.
			iViewsClient.sendData("", new byte[9], -1000);
			Configure_action();
			// However the run ended, with or without the library's -1, the result can be judged.
			isConfiguring = false;

			iViewsClient.sendData("", new byte[9], -1001);
			
		}
	}

	/**
	 * pinCodeText is non-empty and never changed in this class, so rtk_sc_set_pin always receives
	 * it.
	 */
	private String PINSet = null;
	private String defaultPINcode = "87654321";
	private String pinCodeText = "87654321";

	/**
	 * 智能配置
	 */
	private void Configure_action() {
		isConfiguring = true;
		String ssid;
		String passwd;
		passwd = wifiPass;
		// Strips the quotes that getSSID may put around the name: "\"Home\"" becomes Home.
		ssid = wifiName.replace("\"", "");
		SCCtlOps.ConnectedSSID = ssid;
		SCCtlOps.ConnectedPasswd = passwd;
		System.out.println("-"+SCCtlOps.ConnectedSSID + "-");
		PINSet = "87654321";
		int SCLIBTIMEOUT = configTimeout;
		if (SCCtlOps.ConnectedSSID != null) {
			int ip;
			// Reads the IP up to 200 more times with no delay between reads.
			int count = 200;

			ip = SCLib.WifiGetIpInt(); // 获取wifi ip
			while (count > 0) {

				if (ip != 0) {
					break;
				}
				ip = SCLib.WifiGetIpInt();
				count--;
			}

			// With no IP the method returns without sending; ConnThread then clears isConfiguring,
			// so the pending 103 reports failure.
			if (ip == 0) {
				return;
			}

			// Builds the profile in order: reset, PIN, SSID, password (skipped for open networks),
			// IP, then build.
			SCLib.rtk_sc_reset();
			if (PINSet == null) {
				SCLib.rtk_sc_set_default_pin(defaultPINcode);
			} else {
				if (PINSet.length() > 0) {
					SCLib.rtk_sc_set_default_pin(defaultPINcode);
				}
			}

			Log.d("=== Configure_action ===", "rtk_sc_set_pin: " + pinCodeText
					+ "," + PINSet+"ddddd"+defaultPINcode+"=="+ip);
			if (pinCodeText.length() > 0) {
				Log.d("=== Configure_action ===", "pinCodeText: " + pinCodeText);
				SCLib.rtk_sc_set_pin(pinCodeText);
			} else {
				SCLib.rtk_sc_set_pin(PINSet);
			}
			Log.d("=== Configure_action ===",
					"PINSet" + PINSet + "===" + pinCodeText);
			SCLib.rtk_sc_set_ssid(SCCtlOps.ConnectedSSID);
			if (SCCtlOps.IsOpenNetwork == false) {
				SCLib.rtk_sc_set_password(SCCtlOps.ConnectedPasswd);
			}
			// Cleared just before starting; a true left over from an earlier cancel or timeout
			// would otherwise end both loops at once.
			TimesupFlag_cfg = false;
			// 设置手机IP
			SCLib.rtk_sc_set_ip(ip);
			SCLib.rtk_sc_build_profile();
			// These are the starting timings; exception_action may override them for the phone
			// model or link speed before start.
			SCLibrary.ProfileSendTimeMillis = SCLIBTIMEOUT;
			SCLibrary.ProfileSendTimeIntervalMs = 50;
			SCLibrary.PacketSendTimeIntervalMs = 5;
			SCLibrary.EachPacketSendCounts = 1;
			exception_action(); // 异常处理
			SCLib.rtk_sc_start();
			int time = 0;
			// First phase: at most 50 checks of 100 ms each, or 5000 ms, at the starting
			// intervals. An interrupt leaves this phase early.
			do {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
				time += 100;
			} while ((TimesupFlag_cfg == false) && (time < 5000));

			// Second phase: slower intervals, and time carries on from the first phase. With no
			// stop signal this adds 1150 checks, ending when time reaches 120000. The body runs
			// once even if the flag is already set.
			do {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				SCLibrary.ProfileSendTimeIntervalMs = 200;
				SCLibrary.PacketSendTimeIntervalMs = 10;
				time += 100;
				Log.e("WifiConfigActivity2",
						"Configure_action:2 exception_action()_config=" + time);
			} while ((TimesupFlag_cfg == false) && (time < SCLIBTIMEOUT));
			// Setting the flag makes a later loop or 110 see the run as finished.
			SCLib.rtk_sc_stop();
			TimesupFlag_cfg = true;
			
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Touching outside a focused view hides the soft keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (WifiConfigActivity2.this.getCurrentFocus() != null) {
				if (WifiConfigActivity2.this.getCurrentFocus()
						.getWindowToken() != null) {
					imm.hideSoftInputFromWindow(WifiConfigActivity2.this
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 异常处理
	 */
	private void exception_action() {

		// Sets the packet interval for some phone models. The link-speed check at the end runs
		// afterwards and can override it.
		if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
			if (Build.MODEL.equalsIgnoreCase("G9008")) {
				SCLibrary.PacketSendTimeIntervalMs = 10;
			} else if (Build.MODEL.contains("SM-G9208")) {
				SCLibrary.PacketSendTimeIntervalMs = 10;
			} else if (Build.MODEL.contains("N900")) {
				SCLibrary.PacketSendTimeIntervalMs = 5;
			} else if (Build.MODEL.contains("SM-N910U")) {
				SCLibrary.PacketSendTimeIntervalMs = 5;
			}
		} else {
			if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
				if (Build.MODEL.equalsIgnoreCase("MI 4W")) {
					SCLibrary.PacketSendTimeIntervalMs = 5;

				}
			} else {
				if (Build.MANUFACTURER.equalsIgnoreCase("Sony")) {
					if (Build.MODEL.indexOf("Xperia") > 0) {
						SCLibrary.PacketSendTimeIntervalMs = 5;

					}
				} else {
					if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
						if (Build.MODEL.indexOf("GEM-702L") > 0) {
							SCLibrary.PacketSendTimeIntervalMs = 10;

						} else {
							SCLibrary.PacketSendTimeIntervalMs = 5;
						}
					}
				}
			}
		}

		WifiManager wifi_service = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiinfo = wifi_service.getConnectionInfo();

		// The link speed is in Mbps, so on a 150 Mbps link this sets 100 ms and 15 ms whatever the
		// model.
		if (wifiinfo.getLinkSpeed() > 78) {
			SCLibrary.ProfileSendTimeIntervalMs = 100;
			SCLibrary.PacketSendTimeIntervalMs = 15;
		}
	}
}
