/*
 * Shows the current and the new version passed in the intent, and the ok button asks the device
 * selected in DeviceAdapter to update. When updateOk is called, message 101 hides the button,
 * shows the progress layout and starts a thread that raises progress by one every 200 ms, posting
 * message 100 after each step. Each 100 message redraws the seek bar and percent text; at 100 a
 * dialog counts down five seconds, then saves the new version and opens SetActivity. Message 102
 * only shows a toast. onDestroy cancels the countdown and forces progress to 100 so the worker
 * loop stops.
 */
package com.renvovio.qq6w.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovio.haier.R;
import com.renvovio.iviewlib.iViewsClient;
import com.renvovio.qq6w.dbutil.DeviceAdapter;
import com.renvovio.qq6w.vo.DeviceVo;

public class UpdateVersionActivity extends Activity implements UpdateOk {

	private TextView oldTextView;
	private TextView newTextView;
	private TextView barTextView;
	private SeekBar seekBar;
	private String version;
	private String oldVersion;
	private RelativeLayout layout;
	private Button okButton;
	/**
	 * Volatile because the worker thread increments it while the main-thread handler reads it.
	 */
	private volatile int progress;

	private TextView list1TextView;
	private TextView list2TextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_version_activity);
		oldTextView = findViewById(R.id.update_old_version);
		newTextView = findViewById(R.id.update_new_version);
		seekBar = findViewById(R.id.update_seekBar);
		// The seek bar only displays progress, so the user cannot drag or tap it.
		seekBar.setEnabled(false);
		seekBar.setClickable(false);
		barTextView = findViewById(R.id.update_bar_text);
		okButton = findViewById(R.id.update_ok);
		layout = findViewById(R.id.update_relative);
		initData();

		// Hands this activity to MainActivity as its UpdateOk receiver, which is how updateOk
		// reaches this screen.
		MainActivity.setOk(this);
	}

	/**
	 * 显示当前版本和新版本
	 */
	private void initData() {
		Intent intent = getIntent();
		version = intent.getStringExtra("version");
		oldVersion = intent.getStringExtra("oldVersion");
		oldTextView.setText(oldVersion);
		newTextView.setText(version);
	}

	public void back(View v) {
		finish();
	}

	public void ok(View v) {
		DeviceVo deviceVo = DeviceAdapter.deviceVo;
		// A four-byte all-zero payload is sent with GET_UPDATE_DEVICE to the selected device.
		byte[] authData = new byte[4];
		iViewsClient.sendDataEx(iViewsClient.GET_UPDATE_DEVICE, 0, deviceVo.getUid(),
				authData, 0);
	}

	/**
	 * 接收消息
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// Codes: 100 redraws progress, 101 starts the progress run, 102 shows a toast.
			if (msg.what == 100) {
				seekBar.setProgress(progress);
				barTextView.setText(getResources().getString(R.string.language45)+progress+"%");

				if (progress == 100) {
					View view = LayoutInflater.from(UpdateVersionActivity.this)
							.inflate(R.layout.dialog_update, null);
					textView = view.findViewById(R.id.update_dialog_text);
					AlertDialog.Builder builder = new AlertDialog.Builder(UpdateVersionActivity.this);
					final AlertDialog dialog = builder.create();
					dialog.show();
					dialog.setContentView(view);
					// Integer division shows whole seconds left, so 3400 ms remaining displays as
					// "3".
					countDownTimer = new CountDownTimer(5000, 1000) {

						public void onTick(long millisUntilFinished) {
							textView.setText(millisUntilFinished / 1000 + "");

						}

						public void onFinish() {
							SharedPreferences sharedPreferences = getSharedPreferences(
									"config", Context.MODE_PRIVATE);
							SharedPreferences.Editor edit = sharedPreferences
									.edit();
							// The key is the device uid followed by "version", so a uid "A1"
							// stores under "A1version".
							edit.putString(DeviceAdapter.deviceVo.getUid() + "version", version);
							edit.commit();
							dialog.dismiss();
							Intent intent = new Intent(
									UpdateVersionActivity.this,
									SetActivity.class);
							startActivity(intent);
						}
					}.start();
				}
			} else if (msg.what == 101) {
				okButton.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				// 模拟升级进度，每200毫秒加1%
				new Thread() {

					public void run() {
						// Starting from 0, the loop runs 100 times, about 20 seconds in all.
						while (progress < 100) {

							try {
								sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							progress++;
							handler.sendEmptyMessage(100);
						}
					}
				}.start();

			}else if (msg.what == 102) {
				Toast.makeText(UpdateVersionActivity.this, getResources().getString(R.string.
						language130), Toast.LENGTH_SHORT).show();
			}
		}
	};
	TextView textView;
	CountDownTimer countDownTimer;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A countdown still running when the screen is left stores and opens nothing.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// Setting progress to 100 makes the worker's while condition false, so it exits after its
		// current sleep.
		progress = 100;
	}

	@Override
	public void updateOk(int result) {
		// The result is ignored; posting 101 moves the UI changes onto the handler's thread.
		handler.sendEmptyMessage(101);
	}



}
