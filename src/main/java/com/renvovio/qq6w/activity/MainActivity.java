/*
 * Shows the saved device list, keeps each device's online state current, and passes events from
 * the native iViewsClient library to the screens registered in its static listener fields.
 * onCreate loads devices from DeviceDao, gets or creates a persistent client id, starts two timers
 * when the list is not empty, builds the shared callback and hands it to initLib on a background
 * thread. The 3-second timer posts message 110 so checkDevice probes every device on the main
 * thread; callback events of type 6, DEVICE_ONLINE and DEVICE_OFFLINE then set the isSearched and
 * isOffline flags in dList. operateIntent connects to the chosen device, sends a login one second
 * later and gives up after ten seconds, while loginHandler turns the login reply into opening
 * OperateActivity or showing an error. onStop cancels the timers and clears the status cache;
 * onRestart creates new timers.
 */
package com.renvovio.qq6w.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovio.haier.R;
import com.renvovio.iviewlib.iViewsClient;
import com.renvovio.qq6w.dbutil.DataContainer;
import com.renvovio.qq6w.dbutil.DeviceAdapter;
import com.renvovio.qq6w.dbutil.DeviceDao;
import com.renvovio.qq6w.vo.DeviceVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * The two Handlers are anonymous inner classes that hold the activity; the annotation silences the
 * lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends Activity {
	static {
		// The native libraries load in the listed order when the class is initialized, before
		// onCreate or initThread call any iViewsClient method.
		System.loadLibrary("simpleconfiglib");
		System.loadLibrary("baseLib");
		System.loadLibrary("mp4v2");
		System.loadLibrary("iViewsClient");
		System.loadLibrary("GL2JNILib");
	}
	/**
	 * Message codes for loginHandler, sent from the callback when a RESPONSE_LOGIN event arrives.
	 */
	private static final int LOGIN_SUCCESS = 0;
	private static final int LOGIN_FAIL = 1;
	private Animation animation;
	private ImageButton imageButton;
	private ListView listView;
	private TextView centerText;
	private ImageView ivArrow;
	private DeviceDao dao;	
	/**
	 * Saved devices shown by the adapter; the timer thread, the native callback thread and
	 * checkDevice all write the isOffline and isSearched flags of its entries.
	 */
	private List<DeviceVo> dList;
	private DeviceAdapter adapter;

	private Timer timer;
	/**
	 * Built on the main thread, so checkDevice runs there and can touch the adapter; only what 110
	 * has a case.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 110:
				checkDevice();
				break;
			}
		}
	};
	private String uid;
	private SharedPreferences preferences;
	/**
	 * Holds the last accepted status packet, of which only the first 6 of the 20 bytes are used,
	 * and serves as the lock for repeatCount and the reset in onStop.
	 */
	private byte[] lastStatus = new byte[20];
	/**
	 * Counts the identical status packets received in a row since the packet last changed.
	 */
	private int repeatCount = 0;
	/**
	 * Static list of devices found by search replies; an entry is added only when its uid is not
	 * yet present.
	 */
	public static List<DeviceVo> list = new ArrayList<>();
	/**
	 * Set to 1 once checkDevice has probed a device and back to 0 in onStop; while it is 1, type-6
	 * events mark devices as searched and DEVICE_OFFLINE marks them offline instead of reporting a
	 * connection error.
	 */
	public int isChecking = 0;
	/**
	 * Result of the latest login reply; operateIntent clears it before each attempt, and the
	 * 10-second timeout reads it.
	 */
	public boolean isPass = false;
	AlertDialog dialog = null;
	private TranslateAnimation ta;
	private initThread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		imageButton = findViewById(R.id.add_button);
		listView = findViewById(R.id.main_list);
		centerText = findViewById(R.id.main_center_text);
		ivArrow = findViewById(R.id.iv_arrow);
		animation = AnimationUtils.loadAnimation(this, R.anim.arrow);
		dao = new DeviceDao(this);
		// dList must be loaded before firstView, which picks the empty-state hint or the list from
		// its size.
		dList = dao.findAll();
		// uid has to be set before initThread starts, because initLib receives it.
		getUuid();
		firstView();
		// Without saved devices no polling timer is started.
		if (dList.size() != 0) {
			timer = new Timer();
			// First run after 1 s, then every 3 s; TimerTask runs on the timer's own thread, so it
			// posts to handler instead of calling checkDevice directly.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (handler != null && dList != null) {
						handler.sendEmptyMessage(110);
					}
				}
			}, 1000, 3000);

			timer1 = new Timer();
			// Every 7 s all isSearched flags are cleared, so a device counts as searched only if a
			// type-6 reply arrived since the last clearing.
			timer1.schedule(new TimerTask() {
				@Override
				public void run() {
					Log.e("Timer-1", "run:  false");
					if (dList != null) {
						Log.e("Timer-1", "run:  false");
					}
					for (int i = 0; i < dList.size(); i++) {
						dList.get(i).isSearched = false;
					}
				}
			}, 1000, 7000);
		}

		// Assigned before initThread starts so initLib receives this callback; the field is
		// static, so every use of MainActivity.callback, including connectDevice, shares it.
		callback = new iViewsClient.iViewsClientCallback() {
			@Override
			public void callback(String from, int type, int cmd, byte[] payload, int len) {
				Log.e("main", "local----iViewsClientCallback  ----type--" + type + " len " + len + "==");

				System.out.println("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n\n华丽的分割线"
						+ "\n\n++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
				System.out.println("from=" + from + "," + "type=" + type + "," + "cmd=" + cmd + "," + "len=" + len);

				// Copies the first len bytes so later decoding and string conversion see exactly
				// len bytes; payload must hold at least len bytes.
				byte[] data = new byte[len];
				for (int i = 0; i < len; i++) {
					data[i] = payload[i];
				}

				switch (type) {
				case 0x01:
					try {
						// Status packets from any device other than the selected one return early;
						// when no device is selected, packets from every device are accepted.
						if (DeviceAdapter.deviceVo != null && !DeviceAdapter.deviceVo.getUid().equals(from)) {
							return;
						}

						if (len != 6) {
							break;
						}
						// Locks on lastStatus, the same lock onStop and onRestart take, so their
						// reset cannot run in the middle of this compare and copy.
						synchronized (lastStatus) {

							// count how often the same status packet repeats in a row
							if (lastStatus[0] == data[0] && lastStatus[1] == data[1] && lastStatus[2] == data[2] && lastStatus[3] == data[3]
									&& lastStatus[4] == data[4] && lastStatus[5] == data[5]) {
								// Example: a new packet sets the count to 0 and is accepted, the
								// next ten identical copies reach 1 to 10 and are accepted, and
								// the eleventh copy reaches 11 and is dropped, along with every
								// further copy until the bytes change.
								repeatCount++;
							} else {
								repeatCount = 0;
							}
							Log.e("main", "type=1------------------------------------------------" + repeatCount);
							if (repeatCount <= 10) {

								Log.e("main", "type=1=================================================");
								lastStatus[0] = data[0];
								lastStatus[1] = data[1];
								lastStatus[2] = data[2];
								lastStatus[3] = data[3];
								lastStatus[4] = data[4];
								lastStatus[5] = data[5];
								// The decoded bit fields go into static DataContainer fields
								// before update() is posted, so the UI-thread listener reads the
								// new values.
								dataString = DataContainer.bytesToHexString(data);
								String byte2Bits = DataContainer.convertHexToBinary(dataString, 4);
								String byte3Bits = DataContainer.convertHexToBinary(dataString, 6);
								String byte4Bits = DataContainer.convertHexToBinary(dataString, 8);
								DataContainer.switchBit = DataContainer.getType(byte2Bits, 7, 1);
								DataContainer.powerModeBit = DataContainer.getType(byte2Bits, 6, 1);
								DataContainer.runningBit = DataContainer.getType(byte2Bits, 4, 1);
								DataContainer.statusCode = DataContainer.getType(byte2Bits, 3, 4);
								DataContainer.areaCode = DataContainer.getType(byte3Bits, 7, 2);
								DataContainer.collisionBit = DataContainer.getType(byte3Bits, 5, 1);
								DataContainer.modeCode = DataContainer.getType(byte3Bits, 3, 4);
								DataContainer.directionCode = DataContainer.getType(byte4Bits, 7, 3);

								System.out.println(
										dataString + "=主机1=" + DataContainer.getType(byte2Bits, 7, 1) + "=="
												+ DataContainer.getType(byte2Bits, 6, 1) + "=="
												+ DataContainer.getType(byte2Bits, 4, 1) + "=="
												+ DataContainer.getType(byte2Bits, 3, 4));

								System.out.println(
										dataString + "=主机2=" + DataContainer.getType(byte3Bits, 7, 2) + "=="
												+ DataContainer.getType(byte3Bits, 5, 1) + "=="
												+ DataContainer.getType(byte3Bits, 3, 4));

								System.out.println(dataString + "=主机3=" + DataContainer.directionCode);

								// update() runs on the UI thread, and only when a screen has
								// registered through setUpdateActivity.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (updateActivity != null) {
											updateActivity.update();
										}
									}
								});
							}
						}
					} catch (Exception e) {
						System.out.println(e);
					}

					break;
				case iViewsClient.GET_VERSION_RESPONSE:
					try {
						// Builds the version text from the first len bytes of the raw payload.
						String version = new String(payload, 0, len);
						updateVersion.version(version);
					} catch (Exception e) {
						System.out.println(e);
					}
					break;
				case iViewsClient.GET_UPDATE_DEVICE_RESPONSE:
					try {
						// Converts the whole payload and passes only the string's length; the
						// return skips the trailing log.
						String version = new String(payload);
						ok.updateOk(version.length());
						return;
					} catch (Exception e) {
						System.out.println(e);
					}
					break;
				case iViewsClient.GET_TIMER_INFO_RESPONSE:
					try {
						String time = new String(data);
						getTime.getTime(time);
					} catch (Exception e) {
						System.out.println(e);
					}
					break;
				case 901:
					try {
						if (data.length == 4) {
							return;
						}
						// A 4-byte payload is ignored; any other payload becomes the static
						// searchedUID.
						String uid = new String(data);
						searchedUID = uid.substring(0, len);
						Log.e("MainActivity", "callback:searchedUID= " + searchedUID);
					} catch (Exception e) {
						System.out.println(e);
					}
					break;
				case 6:

					try {
						// Type 6 carries a device uid; a 4-byte payload returns early.
						if (data.length == 4) {
							return;
						}
						String temuid = new String(data);
						String localuid = temuid.substring(0, len);
						Log.e("MainActivity_type_6",
								"callback: uid=" + localuid + "------------------------------------------------------");
						boolean isListed = false;
						// Checks every entry, so a uid already in list is never added twice.
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getUid().equals(localuid)) {
								isListed = true;
							}
						}
						if (!isListed) {
							// A newly found device gets the name from the resource string and a
							// fixed password string.
							DeviceVo vo = new DeviceVo();
							vo.setName(getString(R.string.language132));
							vo.setUid(localuid);
							vo.setPassword("888888");
							list.add(vo);
						}
						
						Log.e("callback:case 6 ", "isChecking=" + isChecking);
						// Only while checking, saved devices with this uid are marked online and
						// searched; the 7-second timer clears searched again.
						if (isChecking == 1) {
							for (int i = 0; i < dList.size(); i++) {
								if (dList.get(i).getUid().equals(localuid)) {
									dList.get(i).isOffline = false;
									dList.get(i).isSearched = true;
									Log.e("Callback case6", localuid + "=Searched");
								}
							}
						}

						// Tells the password screen that the selected device answered the search.
						if (updatePassActivity != null) {
							if (DeviceAdapter.deviceVo.getUid().equals(localuid)) {
								updatePassActivity.isLocal(true);
							}
						}
					} catch (Exception e) {
						System.out.println(e);
					}

					break;
				case iViewsClient.RESPONSE_LOGIN:
					try {
						// A 7-byte reply means success and any other length failure; a registered
						// password screen gets the result directly, otherwise loginHandler is
						// told, unless the user cancelled with Back.
						if (len == 7) {
							if (updatePassActivity != null) {
								updatePassActivity.loginPass(true);
								return;
							} else {
								MainActivity.this.isPass = true;
								if (loginHandler != null && !isLoadingCancel) {
									MainActivity.this.loginHandler.sendEmptyMessage(LOGIN_SUCCESS);
								}
							}
						} else {
							MainActivity.this.isPass = false;
							if (updatePassActivity == null && MainActivity.this.loginHandler != null && !isLoadingCancel) {
								MainActivity.this.loginHandler.sendEmptyMessage(LOGIN_FAIL);
							}
							if (updatePassActivity != null) {
								updatePassActivity.loginPass(false);
							}
						}
					} catch (Exception e) {
						System.out.println(e);
					}
					break;
				case iViewsClient.RESPONSE_MODIFY_PASSWORD:
					try {
						// The same 7-byte rule decides whether the password change succeeded.
						if (len == 7) {
							updatePassActivity.editPass(true);
						} else {
							updatePassActivity.editPass(false);
						}
					} catch (Exception e) {
						System.out.println(e);
					}

					break;
				case iViewsClient.DEVICE_ONLINE:
					try {
						// A copy of the payload is also sent to handler, which has no case for
						// this what.
						Message msg = new Message();
						msg.obj = data;
						msg.what = iViewsClient.DEVICE_ONLINE;
						handler.sendMessage(msg);

						String localuid = new String(data);
						System.out.println(localuid);
						// Only the first 20 characters are compared; shorter strings are compared
						// as they are.
						if (localuid.length() >= 20) {
							localuid = localuid.substring(0, 20);
						}
						System.out.println(localuid);

						for (int i = 0; i < dList.size(); i++) {
							if (dList.get(i).getUid().equals(localuid)) {
								dList.get(i).isOffline = false;
								Log.e("Callback case1006", localuid + "=onLine");
							}
						}
					} catch (Exception e) {
						System.out.println(e);
					}
					break;

				case iViewsClient.DEVICE_OFFLINE:
					try {
						// While checking, the device is marked offline; with isChecking at 0 the
						// event is reported as a lost connection to the update and timer screens.
						if (isChecking == 1) {
							String localuid = new String(data);
							System.out.println(localuid);
							if (localuid.length() >= 20) {
								localuid = localuid.substring(0, 20);
							}
							System.out.println(localuid);
							for (int i = 0; i < dList.size(); i++) {
								if (dList.get(i).getUid().equals(localuid)) {
									dList.get(i).isOffline = true;
									Log.e("Callback case1006", localuid + "=offLine");
								}
							}

						} else {
							if (updateActivity != null) {
								updateActivity.connectionError();
							}
							if (getTime != null) {
								getTime.connectionError();
							}
						}
					} catch (Exception e) {
						System.out.println(e);
					}
					break;
				default:
					// Unknown types return without the trailing log.
					return;
				}
				System.out
						.println("local----iViewsClientCallback  ----type--" + type + " len " + len);

			}
		};

		// initLib runs off the main thread.
		thread = new initThread();
		thread.start();
	}

	public void showArrow() {
		 // The arrow repeats until firstView clears its animation.
		 animation.setRepeatCount(Animation.INFINITE);
		 ivArrow.startAnimation(animation);
	}

	private void checkDevice() {
		// CHECK_DEVICE carries an empty payload of length 0.
		byte[] data = new byte[0];
		for (int i = 0; i < dList.size(); i++) {
			isChecking = 1;
			String uidD = dList.get(i).getUid();
			int sendLen = iViewsClient.sendDataEx(iViewsClient.CHECK_DEVICE, 0, uidD, data, 0);

			// A send result of -1 marks the device offline at once; any other result leaves the
			// flag to the callback events.
			if (sendLen == -1) {
				dList.get(i).isOffline = true;
			}
		}
		// The search triggers type-6 replies, which set isSearched on matching devices.
		iViewsClient.searchDevices();
		Log.e("checkDevice: ", "send CHECK_DEVICE");
		// Reads the first entry, so this runs only while dList is not empty, which the timers
		// ensure at creation.
		System.out.println(dList.get(0).isOffline + "---------------===" + dList.size() + "=====================================================");
		adapter.setList(dList);
		adapter.notifyDataSetChanged();
	}

	private void firstView() {
		// An empty list shows the hint text and animated arrow; otherwise a new adapter is built
		// on each call, including from onRestart.
		if (dList.size() == 0) {
			centerText.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			ivArrow.setVisibility(View.VISIBLE);
			showArrow();
		} else {
			adapter = new DeviceAdapter(MainActivity.this, dList);
			centerText.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(adapter);
			ivArrow.clearAnimation();
			ivArrow.setVisibility(View.GONE);
		}
	}

	/**
	 * 跳转到添加设备页面
	 * 
	 * @param v
	 */
	public void add(View v) {
		Intent intent1 = new Intent(this, AddDeviceActivity.class);
		startActivity(intent1);
	}

	/**
	 * 跳转到设置页面,并带参数
	 * 
	 * @param position
	 */
	public void startIntent(int position) {
		Intent intent = new Intent(this, SetActivity.class);
		// SetActivity receives the clicked row under the extra key "position".
		intent.putExtra("position", position);
		startActivity(intent);
	}

	/**
	 * False while connectDevice runs on its worker thread; operateIntent ignores clicks until it
	 * returns.
	 */
	public boolean isConnectionExit = true;
	View view;
	TextView textView;
	/**
	 * Set when the user presses Back on the login dialog, so a late login reply no longer posts to
	 * loginHandler.
	 */
	private boolean isLoadingCancel = false;

	/**
	 * 登录连接
	 * 
	 * @param position
	 */
	public void operateIntent(int position) {
		// Requires that no connection is in progress and that the row is not offline; the uid
		// comes from DeviceAdapter.deviceVo, which must already hold the chosen device.
		if (isConnectionExit) {
			if (!dList.get(position).isOffline) {
				isPass = false;
				isLoadingCancel = false;
				new Thread() {
					public void run() {
						try {
							MainActivity.this.isConnectionExit = false;
							// connectDevice blocks this worker thread; the flag is restored after
							// it returns or throws.
							iViewsClient.connectDevice(DeviceAdapter.deviceVo.getUid(), callback);
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (RuntimeException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						MainActivity.this.isConnectionExit = true;
					};
				}.start();

				final DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {

						boolean flag = true;
						// A first Back press closes the dialog, logs out, exits the device, marks
						// the attempt cancelled and removes the timeout; returning true consumes
						// Back, and other keys return false.
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getRepeatCount() == 0) {
							if (MainActivity.this.dialog != null
									&& MainActivity.this.dialog.isShowing()) {
								MainActivity.this.dialog.dismiss();
								iViewsClient.sendDataEx(
										iViewsClient.REQUEST_LOGINOUT, 0,
										DeviceAdapter.deviceVo.getUid(),
										new byte[1], 0);
								iViewsClient.exitDevice(DeviceAdapter.deviceVo
										.getUid());
								MainActivity.this.isLoadingCancel = true;
								if (loginHandler != null && runnable != null) {
									loginHandler.removeCallbacks(runnable);
								}
							}
						} else {
							flag = false;
						}
						return flag;
					}
				};

				// Read now, so the delayed login sends the password of the device chosen at click
				// time.
				final String password = DeviceAdapter.deviceVo.getPassword();
				view = LayoutInflater.from(this).inflate(
						R.layout.dialog_enter_pass, null);
				textView = view.findViewById(R.id.pass_text);
				// Not cancellable, so only the key listener, the timeout or loginHandler can close
				// it.
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setCancelable(false);
				dialog = builder.create();
				dialog.show();
				dialog.setContentView(view);
				dialog.setOnKeyListener(keylistener);

				// The login request goes out 1 s after the connect thread starts.
				loginHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						iViewsClient.sendDataEx(iViewsClient.REQUEST_LOGIN, 0, DeviceAdapter.deviceVo.getUid(),
								password.getBytes(), password.getBytes().length);
					}
				}, 1000);

				// Timeout: if no success arrived within 10 s, it logs out, shows the failure text
				// and closes the dialog 2 s later; success, failure and Back remove it first.
				runnable = new Runnable() {

					@Override
					public void run() {

						if (!isPass) {
							iViewsClient.sendDataEx(iViewsClient.REQUEST_LOGINOUT, 0,
									DeviceAdapter.deviceVo.getUid(), new byte[1], 0);
							iViewsClient.exitDevice(DeviceAdapter.deviceVo.getUid());
							textView.setText(R.string.language119);
							loginHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (MainActivity.this.dialog != null) {
										MainActivity.this.dialog.dismiss();
									}
								}
							}, 2000);
						}
					}
				};
				loginHandler.postDelayed(runnable, 10 * 1000);
				System.err.println("operateIntent over");
			}
		}
	}

	public static String searchedUID = "";
	/**
	 * A true value makes onRestart reload dList from the database; onStop and onDestroy clear it.
	 */
	public static boolean isDListChanged = false;
	private Runnable runnable;
	private Timer timer1;

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("MainActivity", "onRestart++++++++++++");
		// Resets the count under the same lock as the callback.
		synchronized (lastStatus) {
			repeatCount = 0;
		}

		if (isDListChanged) {
			dList = dao.findAll();
		}

		firstView();
		// onStop cancelled the timers, and a cancelled java.util.Timer cannot take new tasks, so
		// new instances are created.
		if (dList.size() != 0) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (handler != null && dList != null) {
						handler.sendEmptyMessage(110);
					}
				}
			}, 1000, 3000);

			timer1 = new Timer();
			timer1.schedule(new TimerTask() {
				@Override
				public void run() {
					if (dList != null) {
						for (int i = 0; i < dList.size(); i++) {
							dList.get(i).isSearched = false;
						}
					}
				}
			}, 1000, 7000);
		}

	}

	/**
	 * 刷新列表
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("MainActivity", "onResume++++++++++++");
		// The adapter exists only when firstView found devices.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public static void setUpdateActivity(UpdateActivity updateActivity) {
		MainActivity.updateActivity = updateActivity;
	}

	public static void setUpdatePassActivity(UpdatePassActivity updatePassActivity) {
		MainActivity.updatePassActivity = updatePassActivity;
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("MainActivity", "onStop++++++++++++");
		isDListChanged = false;
		if (timer1 != null) {
			timer1.cancel();
		}
		// Clears the cache under the lock so the next status packet is compared fresh and checking
		// restarts from 0.
		synchronized (lastStatus) {
			repeatCount = 0;
			if (timer != null) {
				timer.cancel();
			}
			isChecking = 0;
			lastStatus[0] = 0;
			lastStatus[1] = 0;
			lastStatus[2] = 0;
			lastStatus[3] = 0;
			lastStatus[4] = 0;
			lastStatus[5] = 0;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("MainActivity", "onDestroy++++++++++++");
		isDListChanged = false;
		// Ends the whole process, so native library state and static fields do not outlive this
		// activity.
		System.exit(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public static GetTime getTime;

	public static void setGetTime(GetTime time) {
		getTime = time;
	}

	/**
	 * 获取设备ID
	 */
	private void getUuid() {

		// The id is stored in the "config" preferences under "uuid" and generated only when
		// missing or empty.
		preferences = getSharedPreferences("config", MODE_PRIVATE);
		uid = preferences.getString("uuid", null);
		if (TextUtils.isEmpty(uid)) {
			UUID uuid = UUID.randomUUID();
			// A random UUID string has 36 characters, so the loop appends 28 zeros to reach 64.
			uid = uuid.toString(); // 将uuid转换成字符串保存起来

			while (uid.length() != 64) {
				uid += "0";
			}
			
			System.out.println(uid);
			System.out.println(uid.length());

			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("uuid", uid);
			// commit writes synchronously, so the same id is used after a restart.
			edit.commit();
		}
		System.out.println(uid);

	}

	public static UpdateOk ok;

	public static void setOk(UpdateOk ok) {
		MainActivity.ok = ok;
	}

	private static updateVersion updateVersion;

	public static void setUpdateVersion(updateVersion updateVersion) {
		MainActivity.updateVersion = updateVersion;
	}

	/**
	 * Static fields are shared with the other screens, which register listeners through the static
	 * setters.
	 */
	public static String deviceStatus = "0"; // 设备状态
	public static iViewsClient.iViewsClientCallback callback = null;
	public static UpdateActivity updateActivity;
	public static UpdatePassActivity updatePassActivity;
	private byte[] dataSs;
	public static String dataString;
	private byte[] data2;

	/**
	 * 登录板状态handle
	 */
	private Handler loginHandler = new Handler() {
		// Created on the main thread; success closes the dialog, cancels the timeout and opens
		// OperateActivity.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOGIN_SUCCESS:
				if (dialog != null) {
					dialog.dismiss();
				}
				loginHandler.removeCallbacks(runnable);
				Intent intent = new Intent(MainActivity.this, OperateActivity.class);
				startActivity(intent);
				break;
			case LOGIN_FAIL: {
				// On failure it logs out, exits the device, shows the error text and closes the
				// dialog 2 s later.
				iViewsClient.sendDataEx(iViewsClient.REQUEST_LOGINOUT, 0, DeviceAdapter.deviceVo.getUid(),
						new byte[1], 0);
				iViewsClient.exitDevice(DeviceAdapter.deviceVo.getUid());
				loginHandler.removeCallbacks(runnable);

				textView.setText(R.string.language148);

				loginHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (MainActivity.this.dialog != null) {
							MainActivity.this.dialog.dismiss();
						}
					}
				}, 2000);
			}
				loginHandler.removeCallbacks(runnable);
				break;
			}

		};
	};

	/**
	 * 初始化iViewJni
	 */
	class initThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				// Initializes the native library with the stored id, the fixed name "QQ6" and the
				// shared callback; exceptions are only printed.
				iViewsClient.initLib(uid, "QQ6", callback);
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
