/*
 * Shows one saved device's name, UID and password, read from the static DeviceAdapter.deviceVo,
 * and lets the user either save edits or change the password on the device itself. onCreate
 * registers the activity with MainActivity as the UpdatePassActivity, so device replies come back
 * through loginPass, editPass and isLocal, and onDestroy clears that link and leaves the device.
 * With both new-password fields empty, ok writes the edits straight to the database. Otherwise it
 * connects, logs in with the old password and, once loginPass reports success, sends the modify
 * request. Delayed posts on one Handler drive these steps, and the shared flags isLoginAnswered
 * and isPassChanged decide whether the result is saved.
 */
package com.renvovio.qq6w.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovio.haier.R;
import com.renvovio.iviewlib.iViewsClient;
import com.renvovio.qq6w.dbutil.DeviceAdapter;
import com.renvovio.qq6w.dbutil.DeviceDao;
import com.renvovio.qq6w.vo.DeviceVo;

/**
 * 这是一个设备详细页面 功能包括：修改设备密码、名字、uid、密码。
 */

// 实现UpdatePassActivity主要是和设备进行交互
public class DetailActivity extends Activity implements UpdatePassActivity {

	// 标题栏 返回键
	private ImageButton backButton;
	// 标题栏 确定键
	private Button btnConfirm;
	// 设备名称输入框
	private EditText nameEditText;
	// 设备UID输入框
	private EditText uidEditText;
	// 设备旧密码输入框
	private EditText passEditText;
	// 设备新密码输入框1
	private EditText editpassEditText1;
	// 设备新密码输入框2
	private EditText editpassEditText2;
	// 是否显示编辑密码框
	private TextView text;
	/**
	 * Holds the two new-password inputs; it stays invisible until message 55 arrives.
	 */
	private RelativeLayout relativeLayout;
	// 设备回调
	public iViewsClient.iViewsClientCallback callback;

	// 当前设备实体
	private DeviceVo vo;

	// 密码是否修改成功
	public boolean isPassChanged = false;
	// 是否已收到登录结果
	public boolean isLoginAnswered = false;
	/**
	 * The new password, copied from the first new-password field in ok; it is sent in
	 * REQUEST_MODIFY_PASSWORD and stored in vo on success.
	 */
	public String pass;

	/**
	 * Checked in ok before any login attempt; a password change needs Wi-Fi in the enabled state.
	 */
	private WifiManager wifiManager;

	/**
	 * Baseline values captured once in onCreate; isDetailChanged compares the three inputs against
	 * them.
	 */
	private String devicePassword;
	private String deviceName;
	private String deviceUid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_device);
		// This callback only prints what it receives; the connection opened in ok passes
		// MainActivity.callback instead.
		callback = new iViewsClient.iViewsClientCallback() {
			@Override
			public void callback(String from, int type, int cmd, byte[] data,
					int len) {
				System.out.println("data" + data + "len" + len);
			}
		};
		// 将此ACTIVITY给MAINACTIVITY
		MainActivity.setUpdatePassActivity(this);

		// 将从DeviceAdapter得到参数读取
		vo = DeviceAdapter.deviceVo;

		backButton = findViewById(R.id.detail_back);
		btnConfirm = findViewById(R.id.detail_ok);
		nameEditText = findViewById(R.id.detail_name);
		uidEditText = findViewById(R.id.detail_uid);
		passEditText = findViewById(R.id.detail_pass);
		editpassEditText1 = findViewById(R.id.edit_pass1);
		editpassEditText2 = findViewById(R.id.edit_pass2);
		relativeLayout = findViewById(R.id.pass_layout);
		text = findViewById(R.id.edit_pass_text);

		// The baselines are read before the fields are filled, so an untouched screen counts as
		// unchanged.
		deviceName = vo.getName();
		deviceUid = vo.getUid();
		devicePassword = vo.getPassword();

		// The watchers are only attached later in initEvent, so filling the fields here does not
		// change the confirm button's state.
		nameEditText.setText(vo.getName());
		uidEditText.setText(vo.getUid());
		passEditText.setText(vo.getPassword());

		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		// The device search is posted to run 100 ms later from the handler rather than being
		// called directly in onCreate.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				iViewsClient.searchDevices();
			}
		}, 100);

		// The new-password area stays hidden until isLocal posts message 55.
		text.setVisibility(View.INVISIBLE);
		relativeLayout.setVisibility(View.INVISIBLE);

		initEvent();

	}

	private void initEvent() {

		// 给设备名称、UID、密码输入框加同一个监听
		TextWatcher detailWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
					int i1, int i2) {
			}

			// Confirm is disabled when all three fields still equal their baselines, or when the
			// field just edited is empty. Only the edited field is tested for emptiness, so
			// clearing the name disables confirm even if the UID was also changed.
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1,
					int i2) {
				// 当设备名称、UID或密码发生变化的时候
				if (!isDetailChanged()
						|| charSequence.toString().equals("")) {
					// 则确认按钮不可用
					btnConfirm.setClickable(false);
					btnConfirm
							.setBackgroundResource(R.color.ColorHint);
				} else {
					// 则设置确认按钮可用
					btnConfirm.setClickable(true);
					btnConfirm.setBackgroundResource(R.color.ColorBlue);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		};
		nameEditText.addTextChangedListener(detailWatcher);
		uidEditText.addTextChangedListener(detailWatcher);
		passEditText.addTextChangedListener(detailWatcher);
		// 给新密码1输入框加监听
		editpassEditText1.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
					int i1, int i2) {
			}

			// Any text here enables confirm. When this field is emptied, confirm is disabled only
			// if the device fields are unchanged, and the second new-password field is not looked
			// at.
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1,
					int i2) {
				// 当新密码1发生变化时
				if (charSequence.toString().equals("")) {
					// 判断设备信息是否发生变化。
					if (isDetailChanged()) { // 如果设备信息发生了变化则不需要更新确定按钮的状态
					} else { // 如果设备信息没有发生变化则将确定按钮设置为不可用
						btnConfirm.setClickable(false);
						btnConfirm
								.setBackgroundResource(R.color.ColorHint);
					}
				} else {
					btnConfirm.setClickable(true);
					btnConfirm.setBackgroundResource(R.color.ColorBlue);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		// 给新密码2输入框加监听
		editpassEditText2.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
					int i1, int i2) {
			}

			// Follows the same rule as the first new-password field, ignoring what the first field
			// holds.
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1,
					int i2) {
				// 当新密码2发生变化时
				if (charSequence.toString().equals("")) {
					if (isDetailChanged()) {
					} else {
						btnConfirm.setClickable(false);
						btnConfirm
								.setBackgroundResource(R.color.ColorHint);
					}
				} else {
					btnConfirm.setClickable(true);
					btnConfirm.setBackgroundResource(R.color.ColorBlue);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
	}

	// 判断设备信息是否发生变化的方法
	private boolean isDetailChanged() {
		// Uses exact string equality, so a name of "Cam " against a saved "Cam" counts as a
		// change.
		boolean nameflag = nameEditText.getText().toString().equals(deviceName);
		boolean uidFlag = uidEditText.getText().toString().equals(deviceUid);
		boolean passFlag = passEditText.getText().toString()
				.equals(devicePassword);
		if (!nameflag || !uidFlag || !passFlag) {
			// 信息已改变返回true
			return true;
		}
		// 信息未改变，返回false
		return false;
	}

	// 标题栏 返回键 响应
	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference set in onCreate. exitDevice then uses vo's current UID,
		// which a save in ok may already have replaced.
		MainActivity.updatePassActivity = null;
		iViewsClient.exitDevice(vo.getUid());
	}

	// 标题栏 确认键 响应
	public void ok(View v) {
		// 判断设备名称，uid，密码是否非空
		if (TextUtils.isEmpty(nameEditText.getText())) { // 设备名称为空时
			// The checks run in order (name, UID, old password), and only the first empty field
			// gets a toast.
			Toast.makeText(this, R.string.language133, Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(uidEditText.getText())) { // 设备UID为空时
			Toast.makeText(this, R.string.language134, Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(passEditText.getText())) { // 设备旧密码为空时
			Toast.makeText(this, R.string.language135, Toast.LENGTH_SHORT)
					.show();
		} else { // 设备信息不存在空时
			final String pass1 = editpassEditText1.getText().toString(); // 得到输入新密码1文本
			final String pass2 = editpassEditText2.getText().toString(); // 得到输入新密码2文本
			// Kept in a field because the login runnable posted below reads it a second later.
			passText = passEditText.getText().toString(); // 得到输入旧密码文本

			// 判断新密码1与新密码2是否都为空
			if (TextUtils.isEmpty(pass1) && TextUtils.isEmpty(pass2)) {
				// 得到设备名称，UID，密码
				String name = nameEditText.getText().toString();
				String pass = passEditText.getText().toString();

				// 将得到的新设备名称、UID、密码设置给设备实体对象
				vo.setPassword(pass);
				vo.setName(name);
				vo.setUid(uidEditText.getText().toString());
				DeviceDao dao = new DeviceDao(this);

				// 将设备实体对象更新至数据库
				dao.update(vo.getId(), vo);
				Intent intent = new Intent(this, SetActivity.class);
				startActivity(intent);

			} else {
				// 判断手机wifi是否已开启
				if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
					// This branch is reached when either new-password field has text. For example,
					// "abc" and "" pass the Wi-Fi check and then fail the equality test, which
					// shows language20.
					Toast.makeText(this, R.string.language129,
							Toast.LENGTH_SHORT).show();
				} else
				// 判断新密码1，新密码2是否相同
				if (pass1.equals(pass2)) {
					// 登录设备
					new Thread() {
						@Override
						public void run() {
							// The connect call runs off the main thread. The login below does not
							// wait for it; it is simply posted to run 1 s later.
							iViewsClient
									.connectDevice(vo.getUid(), MainActivity.callback); // 连接设备
						}
					}.start();

					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// 发送登录密码
							iViewsClient.sendDataEx(
									iViewsClient.REQUEST_LOGIN, 0, vo.getUid(),
									passText.getBytes(), passText.getBytes().length);
						}
					}, 1000);
					// Stored for the modify request that message 1 schedules after a successful
					// login.
					pass = pass1;
					// No login result has arrived for this attempt yet.
					isLoginAnswered = false;
					// 创建一个dialog
					builder = new AlertDialog.Builder(this).setCancelable(false);
					View view = LayoutInflater.from(this).inflate(
							R.layout.dialog_edit_pass, null);
					dialog = builder.create();
					dialog.show();
					dialog.setContentView(view);
					// 7 s login timeout. If loginPass has not set isLoginAnswered by then, the app
					// closes the dialog, logs out, leaves the device and reports failure.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							// 当没有收到登录结果时执行
							if (!isLoginAnswered) {
								// 关闭dialog框
								dialog.dismiss();
								// 退出登录
								iViewsClient.sendDataEx(
										iViewsClient.REQUEST_LOGINOUT, 0,
										vo.getUid(), new byte[1], 0);
								iViewsClient.exitDevice(vo.getUid());
								Toast.makeText(
										DetailActivity.this,
										getResources().getString(
												R.string.language121),
										Toast.LENGTH_SHORT).show();
							}
						}
					}, 7000);

				} else {
					// The two new passwords differ, so nothing is sent to the device.
					Toast.makeText(this, R.string.language20,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Old password as entered at the last ok, read by the delayed login runnable.
	 */
	String passText;

	// 判断登录时密码是否正确，只用来登录设备使用
	@Override
	public void loginPass(boolean isOK) {
		// Setting the flag first makes the 7 s timeout posted in ok do nothing. The outcome is
		// passed to the handler as message 1 or 2, so the dialog and toast work runs on the
		// handler's thread.
		isLoginAnswered = true;
		if (isOK) {
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Created in ok and reused by the handler for the result dialog.
	 */
	AlertDialog.Builder builder;

	/**
	 * The dialog currently on screen: first the wait dialog from ok, then the result dialog that
	 * replaces it.
	 */
	AlertDialog dialog;

	View view;

	TextView textView;

	// 创建一个Handler对象来接收消息
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Timeline after a successful login: the modify request goes out at +1 s, the result
			// dialog appears at +5 s, and at +7 s the outcome is saved or dismissed. editPass must
			// set isPassChanged before +5 s for the result to count as success.
			if (msg.what == 1) {
				// 发送修改密码指令
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Sends the new password saved in pass as raw bytes of the string.
						iViewsClient.sendDataEx(
								iViewsClient.REQUEST_MODIFY_PASSWORD, 0,
								vo.getUid(), pass.getBytes(), pass.getBytes().length);
					}
				}, 1000);
				// 5s后弹出修改结果的dialog框
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// 关闭dialog框
						dialog.dismiss();
						// Replaces the wait dialog with the result layout. Only the failure case
						// changes its text, to language121, when editPass has not set
						// isPassChanged by now.
						View view = LayoutInflater.from(DetailActivity.this)
								.inflate(R.layout.dialog_success, null);
						TextView successText = view.findViewById(R.id.pass_success);
						dialog = builder.create();
						dialog.show();
						dialog.setContentView(view);

						if (!isPassChanged) {
							successText.setText(R.string.language121);
						}

					}
				}, 5000);

				// 7s后关闭dialog框
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// On success, the new password and the edited name are written to vo and
						// the database; the UID field is not applied here. SetActivity is then
						// opened and this activity finishes.
						if (isPassChanged) {
							String name = nameEditText.getText().toString();
							// 将得到的新密码，以及旧名称修改成新名称
							vo.setPassword(pass);
							vo.setName(name);

							// 将设备更新到数据库
							DeviceDao dao = new DeviceDao(DetailActivity.this);
							dao.update(vo.getId(), vo);
							// 关闭dialog框
							dialog.dismiss();

							// 重新启动SetActivity界面
							Intent intent = new Intent(DetailActivity.this,
									SetActivity.class);
							startActivity(intent);
							finish();
						} else {
							dialog.dismiss();
						}
						// 退出设备
						iViewsClient.exitDevice(vo.getUid());
					}
				}, 7000);

			} else if (msg.what == 2) {
				// Guards the case where no dialog has been created yet in this activity.
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(DetailActivity.this,
						getResources().getString(R.string.language36),
						Toast.LENGTH_SHORT).show();
			}else if(msg.what == 55){
				// Reveals the new-password section that onCreate hid.
				text.setVisibility(View.VISIBLE);
				relativeLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	// 判断密码修改是否成功
	@Override
	public void editPass(boolean isOK) {
		// Only a true result is stored. A false leaves the flag as it was, and nothing in this
		// class resets it to false.
		if (isOK) {
			this.isPassChanged = isOK;
		}
	}
	
	@Override
	public void isLocal(boolean isLocal){
		// Posts 55 whatever the argument is, so the view changes happen on the handler's thread.
		handler.sendEmptyMessage(55);
	}

	/**
	 * 设置按空屏蔽输入法
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes reach here. On ACTION_DOWN, the soft keyboard of the
		// focused view is hidden, and the event is still passed to super.
		InputMethodManager imm = (InputMethodManager) (getSystemService(Context.INPUT_METHOD_SERVICE));
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

}
